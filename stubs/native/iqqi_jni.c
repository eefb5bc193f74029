/*
 * Stand-in for the native Chinese word engine "IQQI-jni-Resource" (not available here).
 * Implements the natives of iqt.iqqi.inputmethod.Resource.belmero that the app reaches, with real lookups in a
 * small table read at IQ_Initial_SC from <TedIMdbPath>/libIQQIDict.so; learned words are kept in
 * <LogPath>/libIQQIDict.u.so. Table lines, tab separated:
 *   W <engine id> <code> <word> <frequency>   a word for a code (engine 1 pinyin, 2 zhuyin, codes in pinyin;
 *                                             the other engines answer with the typed code first, then these)
 *   N <engine id> <word> <next word> <frequency>   a word that follows another
 *   T <traditional> <simplified>              one character of the traditional to simplified table
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXE 4096
typedef struct { char kind; int id; char a[64]; char b[64]; int freq; int user; } Entry;
static Entry table[MAXE];
static int count;
static char userPath[512];
static char lastKey[128];

static void load(const char *path, int user) {
    FILE *f = fopen(path, "r");
    char line[256];
    if (!f) return;
    while (count < MAXE && fgets(line, sizeof line, f)) {
        Entry *e = &table[count];
        char kind[4];
        memset(e, 0, sizeof *e);
        if (line[0] == 'W' && sscanf(line, "%3s %d %63s %63s %d", kind, &e->id, e->a, e->b, &e->freq) == 5) e->kind = 'W';
        else if (line[0] == 'N' && sscanf(line, "%3s %d %63s %63s %d", kind, &e->id, e->a, e->b, &e->freq) == 5) e->kind = 'N';
        else if (line[0] == 'T' && sscanf(line, "%3s %63s %63s", kind, e->a, e->b) == 3) e->kind = 'T';
        else continue;
        e->user = user;
        count++;
    }
    fclose(f);
}

static void saveUser(void) {
    FILE *f = fopen(userPath, "w");
    if (!f) return;
    for (int i = 0; i < count; i++)
        if (table[i].user) fprintf(f, "W\t%d\t%s\t%s\t%d\n", table[i].id, table[i].a, table[i].b, table[i].freq);
    fclose(f);
}

/* the typed code without separators and tone digits */
static void normalize(const char *in, char *out, size_t size) {
    size_t n = 0;
    for (; *in && n + 1 < size; in++)
        if (*in != '\'' && *in != ' ' && (*in < '0' || *in > '9')) out[n++] = *in;
    out[n] = 0;
}

JNIEXPORT jint JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1Initial_1SC(JNIEnv *env, jclass c, jstring db, jstring log, jobject buffer) {
    const char *d = (*env)->GetStringUTFChars(env, db, 0), *l = (*env)->GetStringUTFChars(env, log, 0);
    char path[512];
    count = 0;
    snprintf(path, sizeof path, "%s/libIQQIDict.so", d);
    load(path, 0);
    snprintf(userPath, sizeof userPath, "%s/libIQQIDict.u.so", l);
    load(userPath, 1);
    (*env)->ReleaseStringUTFChars(env, db, d);
    (*env)->ReleaseStringUTFChars(env, log, l);
    return count > 0 ? 0 : -1;
}

static int score(const Entry *e, const char *key) {
    return (strcmp(e->a, key) == 0 ? 1000000 : 0) + e->freq;
}

/* how many candidates the last word lookup found */
static int lastCount;

/* the word at an index of a lookup: -1 is the typed code */
static const char *candidate(int i) {
    return i < 0 ? lastKey : table[i].b;
}

static jint fill(JNIEnv *env, jobjectArray out, int max, int *idx, int n) {
    jclass cls = (*env)->FindClass(env, "iqt/iqqi/inputmethod/Resource/CandidatesInfo");
    jfieldID text = (*env)->GetFieldID(env, cls, "mCandidate", "Ljava/lang/String;");
    jfieldID user = (*env)->GetFieldID(env, cls, "misUserData", "Z");
    if (n > max) n = max;
    for (int i = 0; i < n; i++) {
        jobject info = (*env)->GetObjectArrayElement(env, out, i);
        (*env)->SetObjectField(env, info, text, (*env)->NewStringUTF(env, candidate(idx[i])));
        (*env)->SetBooleanField(env, info, user, idx[i] >= 0 && table[idx[i]].user ? JNI_TRUE : JNI_FALSE);
    }
    return n;
}

/* sorts the indexes by score, highest first (insertion sort: the lists are short) */
static void sort(int *idx, int *scores, int n) {
    for (int i = 1; i < n; i++)
        for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
            int t = idx[j]; idx[j] = idx[j - 1]; idx[j - 1] = t;
            t = scores[j]; scores[j] = scores[j - 1]; scores[j - 1] = t;
        }
}

JNIEXPORT jint JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1GetCandidatesInfo_1SC(JNIEnv *env, jclass c, jint type, jstring key,
        jboolean fuzzy, jint option, jint start, jint max, jobjectArray out) {
    static int idx[MAXE], scores[MAXE];
    const char *k = (*env)->GetStringUTFChars(env, key, 0);
    int n = 0, chinese = type == 1 || type == 2;
    if (chinese) normalize(k, lastKey, sizeof lastKey);
    else snprintf(lastKey, sizeof lastKey, "%s", k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (!lastKey[0]) return 0;
    if (!chinese) { idx[n] = -1; scores[n] = 2000000; n++; }
    for (int i = 0; i < count; i++)
        if (table[i].kind == 'W' && table[i].id == type && strncmp(table[i].a, lastKey, strlen(lastKey)) == 0) {
            int dup = 0;
            for (int j = 0; j < n; j++) if (strcmp(candidate(idx[j]), table[i].b) == 0) dup = 1;
            if (dup) continue;
            idx[n] = i; scores[n] = score(&table[i], lastKey); n++;
        }
    sort(idx, scores, n);
    lastCount = n;
    if (start >= n) return 0;
    return fill(env, out, max, idx + start, n - start);
}

JNIEXPORT jint JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1GetNextWordCandidatesInfo_1SC(JNIEnv *env, jclass c, jint option,
        jstring head, jint start, jint max, jobjectArray out) {
    static int idx[MAXE], scores[MAXE];
    const char *h = (*env)->GetStringUTFChars(env, head, 0);
    int n = 0;
    for (int i = 0; i < count; i++)
        if (table[i].kind == 'N' && table[i].id == option && strcmp(table[i].a, h) == 0) { idx[n] = i; scores[n] = table[i].freq; n++; }
    (*env)->ReleaseStringUTFChars(env, head, h);
    sort(idx, scores, n);
    if (start >= n) return 0;
    return fill(env, out, max, idx + start, n - start);
}

/* Hangul: the compatibility jamo in table order; an initial, a vowel and a final make a syllable */
static const jchar INITIAL[19] = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145,
        0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E};
static const jchar FINAL[28] = {0, 0x3131, 0x3132, 0x3133, 0x3134, 0x3135, 0x3136, 0x3137, 0x3139, 0x313A, 0x313B,
        0x313C, 0x313D, 0x313E, 0x313F, 0x3140, 0x3141, 0x3142, 0x3144, 0x3145, 0x3146, 0x3147, 0x3148, 0x314A, 0x314B,
        0x314C, 0x314D, 0x314E};

static int jamo(const jchar *list, int n, jchar ch) {
    for (int i = 0; i < n; i++) if (list[i] == ch) return i;
    return -1;
}

/* closes the open syllable: initial c, vowel v, final f (0 for none); a lone jamo stays as it is */
static int syllable(jchar *out, int len, int c, int v, int f) {
    if (c >= 0 && v >= 0) out[len++] = 0xAC00 + (c * 21 + v) * 28 + f;
    else if (c >= 0) out[len++] = INITIAL[c];
    else if (v >= 0) out[len++] = 0x314F + v;
    return len;
}

static jstring hangul(JNIEnv *env, jstring key) {
    int n = (*env)->GetStringLength(env, key), len = 0, c = -1, v = -1, f = 0;
    const jchar *in = (*env)->GetStringChars(env, key, 0);
    jchar out[128];
    for (int i = 0; i < n && len + 2 < 128; i++) {
        int ci = jamo(INITIAL, 19, in[i]), fi = jamo(FINAL, 28, in[i]);
        int vi = in[i] >= 0x314F && in[i] <= 0x3163 ? in[i] - 0x314F : -1;
        if (c >= 0 && v >= 0 && f == 0 && fi > 0) { f = fi; continue; }
        if (vi >= 0 && c >= 0 && v < 0) { v = vi; continue; }
        if (vi >= 0 && f > 0) {   /* the final starts the next syllable */
            len = syllable(out, len, c, v, 0);
            c = jamo(INITIAL, 19, FINAL[f]); v = vi; f = 0;
            continue;
        }
        len = syllable(out, len, c, v, f);
        c = ci; v = ci < 0 ? vi : -1; f = 0;
        if (ci < 0 && vi < 0) out[len++] = in[i];
    }
    len = syllable(out, len, c, v, f);
    (*env)->ReleaseStringChars(env, key, in);
    return (*env)->NewString(env, out, len);
}

JNIEXPORT jstring JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1GetComposingText_1SC(JNIEnv *env, jclass c, jint type, jstring key, jint option) {
    if (type == 20) return hangul(env, key);
    const char *k = (*env)->GetStringUTFChars(env, key, 0);
    char out[128];
    normalize(k, out, sizeof out);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return (*env)->NewStringUTF(env, out);
}

/* the code of the candidate that the user chose last: the key of the last lookup */
JNIEXPORT jstring JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1GetSelectedCandidateCode_1SC(JNIEnv *env, jclass c, jint len) {
    return (*env)->NewStringUTF(env, lastKey[0] ? lastKey : "_ERROR");
}

/* the typed code that the candidate at this index of the last lookup leaves over: every candidate's code starts
 * with the typed code, so a candidate covers all of it */
JNIEXPORT jstring JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1GetRemainsCode_1SC(JNIEnv *env, jclass c, jint id) {
    return (*env)->NewStringUTF(env, id >= 0 && id < lastCount ? "" : lastKey);
}

JNIEXPORT jint JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1LearnWord_1SC(JNIEnv *env, jclass c, jint type, jstring key, jstring word) {
    const char *k = (*env)->GetStringUTFChars(env, key, 0), *w = (*env)->GetStringUTFChars(env, word, 0);
    char code[64];
    int found = -1;
    normalize(k, code, sizeof code);
    for (int i = 0; i < count; i++)
        if (table[i].kind == 'W' && table[i].id == type && table[i].user && strcmp(table[i].a, code) == 0 && strcmp(table[i].b, w) == 0) found = i;
    if (found < 0 && count < MAXE && code[0]) {
        found = count++;
        memset(&table[found], 0, sizeof table[found]);
        table[found].kind = 'W'; table[found].id = type; table[found].user = 1;
        snprintf(table[found].a, sizeof table[found].a, "%s", code);
        snprintf(table[found].b, sizeof table[found].b, "%s", w);
        for (int i = 0; i < count; i++)   /* a learned word starts above the table's own words for its code */
            if (table[i].kind == 'W' && table[i].id == type && !table[i].user && strcmp(table[i].a, code) == 0 && table[i].freq >= table[found].freq)
                table[found].freq = table[i].freq;
    }
    if (found >= 0) { table[found].freq++; saveUser(); }
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, word, w);
    return found >= 0 ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_iqt_iqqi_inputmethod_Resource_belmero_IQ_1GetCT2CSData_1SC(JNIEnv *env, jclass c, jstring in) {
    const char *start = (*env)->GetStringUTFChars(env, in, 0), *s = start;
    char out[1024];
    size_t n = 0;
    while (*s && n + 8 < sizeof out) {
        int len = (*s & 0x80) == 0 ? 1 : (*s & 0xE0) == 0xC0 ? 2 : (*s & 0xF0) == 0xE0 ? 3 : 4;
        const char *rep = NULL;
        for (int i = 0; i < count && !rep; i++)
            if (table[i].kind == 'T' && strlen(table[i].a) == (size_t) len && strncmp(table[i].a, s, len) == 0) rep = table[i].b;
        if (rep) { memcpy(out + n, rep, strlen(rep)); n += strlen(rep); } else { memcpy(out + n, s, len); n += len; }
        s += len;
    }
    out[n] = 0;
    (*env)->ReleaseStringUTFChars(env, in, start);
    return (*env)->NewStringUTF(env, out);
}
