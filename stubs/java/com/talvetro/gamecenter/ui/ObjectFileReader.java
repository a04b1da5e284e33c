// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers.
package com.talvetro.gamecenter.ui;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/** Reads back an object the SDK stored by serialisation. */
public final class ObjectFileReader
{
    private ObjectFileReader()
    {
    }

    public static Object read(FileInputStream file) throws IOException
    {
        try (ObjectInputStream in = new ObjectInputStream(file))
        {
            return in.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e);
        }
    }
}
