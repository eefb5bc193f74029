/*
 * Identifies a language's engine; only NON_LANG uses NON.
 */
package app.language;

public enum EngineType {
    KIKA,
    IQQI,
    NON
}
