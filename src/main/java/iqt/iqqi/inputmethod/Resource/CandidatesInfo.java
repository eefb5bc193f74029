package iqt.iqqi.inputmethod.Resource;

/**
 * One candidate slot passed to the native lookup; an empty mCandidate is skipped by belmero.
 */
public class CandidatesInfo {
    public String mCandidate = "";
    public boolean misUserData = false;
}
