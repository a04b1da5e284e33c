/*
 * Firebase setup hook; Initialise currently does nothing.
 */
package com.taltatia.mortar;

public class MortarFirebase
{
    public static void Initialise()
    {
    }
}
