package com.taltatia.mortar;

/**
 * Told of the soft keyboard's text, selection and composing region after every edit.
 */
public interface TextInputListener
{
    /**
     * MortarGameActivity passes these values to NativeGameLib.onCommitText unchanged.
     */
    void onCommitText(String text, int selectionStart, int selectionEnd, int composeStart, int composeEnd);
}
