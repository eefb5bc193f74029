/*
 * Collects typed character codes for the current word and turns them into display text. addCode
 * and backspace edit the code list, buildOutput rebuilds outputText from it with language-specific
 * conversion, and clear resets both. compositionBuffer is kept separately and is reset only by
 * clearComposition.
 */
package app.input;

import app.ime.engine.EngineManager;

import com.belmero.car.imeservice.LanguageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InputBuffer {
    private final List<Integer> codes;
    private final StringBuilder outputText;
    private final StringBuilder compositionBuffer;

    public InputBuffer() {
        this.codes = new ArrayList<>(50);
        this.outputText = new StringBuilder();
        this.compositionBuffer = new StringBuilder();
    }

    public void addCode(int code) {
        // Codes beyond the fiftieth are dropped without notice.
        if (this.codes.size() < 50) {
            this.codes.add(code);
        }

    }

    /**
     * The list must hold at least one code, or remove(-1) throws. A trailing 769 is removed along
     * with the code before it: [97, 769] becomes empty, while [769] alone loses only that one
     * entry.
     */
    public void backspace() {
        if (this.codes.size() > 1 && this.codes.get(this.codes.size() - 1) == 769) {
            this.codes.remove(this.codes.size() - 1);
        }

        this.codes.remove(this.codes.size() - 1);
    }

    /**
     * Returns the internal outputText builder rather than a copy, so its contents change on the
     * next call or on clear. Null and non-positive codes are skipped.
     */
    public StringBuilder buildOutput() {
        if (this.codes.size() == 0) {
            return new StringBuilder();
        } else {
            this.outputText.setLength(0);
            synchronized(this) {
                Iterator<Integer> iterator = this.codes.iterator();

                Integer code;
                while(iterator.hasNext()) {
                    code = iterator.next();
                    if (code != null && code > 0) {
                        this.outputText.append((char)code.intValue());
                    }
                }
            }

            String text = this.outputText.toString();
            if (LanguageManager.isUsingLanguage(LanguageManager.Language.KOREAN)) {
                // For Korean, the current language's engine converts the raw characters, and its
                // result replaces the text.
                text = EngineManager.select(LanguageManager.usingLanguageAttributes.engineName).getComposingText(LanguageManager.usingLanguageAttributes, this.outputText.toString(), 0, LanguageManager.isUsingLanguage(LanguageManager.Language.JAPANESE));
            } else if (LanguageManager.isUsingLanguage(LanguageManager.Language.CHINESE_SIMP_BIHUA)) {
                // digits 1-6 become the Bihua stroke characters
                text = text.replace('1', '\u4e00').replace('2', '\u4e28').replace('3', '\u4e3f').replace('4', '\u4e36').replace('5', '\u3125').replace('6', '*');
            }

            // outputText is reset and refilled with the converted text, so getOutputLength reports
            // the converted length, not the code count.
            this.outputText.setLength(0);
            this.outputText.append(text);
            return this.outputText;
        }
    }

    public int getCompositionLength() {
        return this.compositionBuffer == null ? 0 : this.compositionBuffer.length();
    }

    public int getOutputLength() {
        return this.outputText == null ? 0 : this.outputText.length();
    }

    /**
     * Builds a fresh builder from the same codes, with no language conversion and without touching
     * outputText.
     */
    public StringBuilder codesToString() {
        if (this.codes.size() == 0) {
            return new StringBuilder();
        } else {
            StringBuilder builder = new StringBuilder();
            Iterator<Integer> iterator = this.codes.iterator();

            while(iterator.hasNext()) {
                Integer code = iterator.next();
                if (code > 0) {
                    builder.append((char)code.intValue());
                }
            }
            return builder;
        }
    }

    public void clear() {
        this.codes.clear();
        this.outputText.setLength(0);
    }

    public int getCode(int index) {
        return this.codes.get(index);
    }

    public String getComposition() {
        return this.compositionBuffer.toString();
    }

    public void clearComposition() {
        this.compositionBuffer.setLength(0);
    }

    public int getCodeCount() {
        return this.codes.size();
    }
}
