// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// a challenge's player, used only as a type.
package com.talvetro.gamecenter;

public class Contender
{
}
