/*
 * An immutable suggestion whose text, pinyin reading, weight and exact-match flag are set once in
 * the constructor. CandidateAdapter shows the text and copies the weight into its view holder.
 */
package app.candidate.ui;

public class Candidate {
    private final String text;
    private final int weight;
    private final String pinyin;
    private final boolean isExact;

    public Candidate(String text, String pinyin, int weight, boolean isExact) {
        this.text = text;
        this.pinyin = pinyin;
        this.weight = weight;
        this.isExact = isExact;
    }

    public String getText() {
        return text;
    }

    public int getWeight() {
        return weight;
    }

    public String getPinyin() {
        return pinyin;
    }
}
