// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.lib.util;

import java.util.UUID;

public final class IdGenerator
{
    private IdGenerator()
    {
    }

    /** A new unique id (request ids, orders, players). */
    public static String generate()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
