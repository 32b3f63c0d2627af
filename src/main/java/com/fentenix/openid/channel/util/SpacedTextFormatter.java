/*
 * Groups the text of an EditText into blocks of four characters separated by spaces, so 'abcdefgh'
 * shows as 'abcd efgh ', and reformats as the user types, pastes or deletes. An InputWatcher sends
 * each change to a handler method based on its start, before and count values. Most handlers
 * rebuild the text through formatString, which strips spaces, refills the chunks array and joins
 * it with buildFormatted, then set the text and the cursor. Setting the text fires the watcher
 * again, so inputState and the typing and deleting flags carry context across these nested calls.
 */
package com.fentenix.openid.channel.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SpacedTextFormatter {

    private final String tag = SpacedTextFormatter.class.getSimpleName();
    /**
     * Values: 0 idle (reset in afterTextChanged), 1 insertion at end, 2 typing inside, 3 bulk
     * reformat, 4 deletion; only the start-0 branch of onTextChanged reads it.
     */
    private int inputState = 0;
    /**
     * Set on every deletion; cleared by a reformat at a length that is a multiple of five, or when
     * the field is emptied.
     */
    private boolean typing = false;
    /**
     * Set by buildFormatted when a backspace rebuild drops a trailing space; read by
     * handleDeletion.
     */
    private boolean deleting = false;
    /**
     * Holds one character or one space per slot; with a space after every fourth character, 64
     * slots fit at most 51 input characters.
     */
    private String[] chunks = new String[64];

    public SpacedTextFormatter(EditText editText) {
        editText.addTextChangedListener(new InputWatcher(editText));
    }

    private class InputWatcher implements TextWatcher {

        private EditText editText;

        public InputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            inputState = 0;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // A count of 0 means characters were only removed.
            if (count == 0) {
                handleDeletion(editText, start, count, s.toString());
            } else if (s.length() == start + 1) {
                handleInsertion(editText, start, s.toString());
            } else if (count == 1) {
                handleTyping(editText, start, s.toString());
            } else if (start == 0 && count > 1) {
                if (inputState == 0) {
                    reformatAll(editText, s.toString());
                }
            } else if (count > 1) {
                reformatText(editText, s.toString());
            }
        }
    }

    /**
     * Handles a character added at the end. After a deletion (typing set), at a length that is a
     * multiple of five, the whole text is reformatted. When the new length is one short of a
     * multiple of five, e.g. 'abc' becoming 'abcd', a space is appended, relying on chunks still
     * holding the earlier characters. Otherwise only chunks is updated and the text stays as
     * typed.
     */
    private void handleInsertion(EditText editText, int start, String string) {
        inputState = 1;
        if (typing && string.length() % 5 == 0) {
            typing = false;
            String replaced = formatString(string, false);
            editText.setText(replaced);
            setCursor(editText, replaced.length());
        } else if ((string.length() + 1) % 5 == 0) {
            // insertion at the end of a "block"
            chunks[start] = string.charAt(start) + "";
            chunks[start + 1] = " ";
            String replaced = buildFormatted(false);
            editText.setText(replaced);
            setCursor(editText, replaced.length());
        } else {
            // insertion with no shift
            chunks[start] = string.charAt(start) + "";
        }
    }

    /**
     * Reformats everything and moves the cursor past the typed character. Typing at start 4 in
     * 'abcd efgh' gives (4-4)%5 == 0; the new character shifts to index 5 after the inserted
     * space, so the cursor goes to 6.
     */
    private void handleTyping(EditText editText, int start, String string) {
        inputState = 2;
        String replaced = formatString(string, false);
        editText.setText(replaced);
        if ((start - 4) % 5 == 0) {
            // incrementing the start since addition of a space occurred and
            // changed the cursor position
            setCursor(editText, start + 2);
        } else {
            setCursor(editText, start + 1);
        }
    }

    /**
     * Used for multi-character changes that do not start at 0; like reformatAll, it places the
     * cursor at the end.
     */
    private void reformatText(EditText editText, String string) {
        inputState = 3;
        String replaced = formatString(string, false);
        editText.setText(replaced);
        setCursor(editText, replaced.length());
    }

    private void reformatAll(EditText editText, String string) {
        inputState = 3;
        String replaced = formatString(string, false);
        editText.setText(replaced);
        setCursor(editText, replaced.length());
    }

    /**
     * An empty field resets chunks and typing. Otherwise the text is rebuilt in backspace mode.
     * Deleting 'e' from 'abcd e' leaves 'abcd ' with start 5; the rebuild drops the trailing space
     * to give 'abcd', and since 5 > 4, the cursor goes to 4. If instead deleting is set and the
     * length is one short of a multiple of five, the last character is also cut.
     */
    private void handleDeletion(EditText editText, int start, int count,
            String string) {
        typing = true;
        if (count == 0 && string.length() == 0) {
            clearChunks();
            setCursor(editText, 0);
            typing = false;
            return;
        }
        if (count == 0) {
            inputState = 4;
            String replaced = formatString(string, true);
            if (deleting && (string.length() + 1) % 5 == 0) {
                editText.setText(replaced.subSequence(0, replaced.length() - 1));
                setCursor(editText, replaced.length() - 1);
            } else if ((replaced.length() + 1) % 5 == 0 && start > replaced.length()) {
                // deleting a previous block
                // start refers to a position beyond the current string length
                editText.setText(replaced);
                setCursor(editText, replaced.length());
            } else {
                editText.setText(replaced);
                setCursor(editText, start);
            }

        }
    }

    /**
     * Joins chunks up to the first null slot. In backspace mode, a space just before that slot is
     * removed and deleting is set; otherwise deleting is cleared.
     */
    private String buildFormatted(boolean backSpace) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] != null) {
                buffer.append(chunks[i]);
            } else {
                if (backSpace && chunks[i-1].equals(" ")) {
                    deleting = true;
                    buffer.deleteCharAt(i-1);
                }else{
                    deleting = false;
                }
                break;
            }
        }
        return buffer.toString();
    }

    private String formatString(String string, boolean backspace) {
        clearChunks();
        // Spaces are stripped first, so separators never double up and any spaces the user typed
        // are dropped.
        string = string.replaceAll(" ", "");
        int index = 0;
        int counter = 0;
        for (int i = 0; i < string.length(); i++) {
            chunks[index++] = string.charAt(i) + "";
            counter++;
            // A space follows every fourth character, including the last one, so input whose
            // length is a multiple of four ends with a space.
            if (counter % 4 == 0) {
                chunks[index++] = " ";
                counter = 0;
            }
        }
        return buildFormatted(backspace);
    }

    private void clearChunks() {
        for (int i = 0; i < chunks.length; i++) {
            this.chunks[i] = null;
        }
    }

    /**
     * Negative positions become 0. A position beyond the text length makes setSelection throw, and
     * that exception is caught and printed so the edit goes on.
     */
    private void setCursor(EditText editText, int position) {
        try {
            if(position < 0){
                editText.setSelection(0);                
            }else{
                editText.setSelection(position);                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
