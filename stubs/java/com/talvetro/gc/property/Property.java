// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gc.property;

import java.io.Serializable;

/** A model of the game center, read from its JSON through the model's PropertyClass, and kept by serialisation. */
public abstract class Property implements Serializable
{
    private static final long serialVersionUID = 1L;

    public abstract String getRegisterName();
}
