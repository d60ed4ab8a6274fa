/*
 * Stand-in for the game's native engine "sangoai", which is not part of this project and which no
 * registry serves. It is no search engine: it answers ailib's calls with one legal action for the
 * side to move, worked out from the board it is given.
 *
 * Input (ChessBoardView.AiThread): 45 cells ('X' face down, '-' empty, else a piece letter), 32
 * lane characters, 3 status characters, then the mover's side letter (B, R, G, or '-').
 * Output: "O" cell to flip, or "M" from to; a cell is its column letter A..I and row digit 1..5.
 * While a cell is face down, or the mover has no side yet, it flips a random face-down cell.
 * Otherwise doAI takes the most valuable capture and doAIEasy any legal move.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define CELLS 45

typedef struct {
    volatile int stop;
} engine;

/* side 1 (B) c h m g r, side 2 (R) the same upper case, side 3 (G) p k */
static int side_of(char p) {
    if (strchr("chmgr", p)) return 1;
    if (strchr("CHMGR", p)) return 2;
    if (p == 'p' || p == 'k') return 3;
    return 0;
}

/* the units digit of DarkChessGame's piece code: 1 soldier, 2 cannon, 3 horse, 4 elephant,
   5 advisor, 6 king/chariot */
static int kind_of(char p) {
    switch (p) {
    case 'p': return 1;
    case 'c': case 'C': return 2;
    case 'h': case 'H': return 3;
    case 'm': case 'M': return 4;
    case 'g': case 'G': return 5;
    case 'r': case 'R': case 'k': return 6;
    }
    return 0;
}

/* DarkChessGame.scores */
static int value_of(char p) {
    static const int values[4][7] = {{0, 0, 0, 0, 0, 0, 0}, {10, 0, 40, 30, 20, 20, 50},
                                     {10, 0, 40, 30, 20, 20, 50}, {12, 22, 0, 0, 0, 0, 50}};
    return values[side_of(p)][kind_of(p)];
}

static int side_letter(char c) {
    return c == 'B' ? 1 : c == 'R' ? 2 : c == 'G' ? 3 : 0;
}

/* pieces strictly between two cells of one row or column, or -1 when they share neither */
static int between(const char *b, int from, int to) {
    int step, count = 0, i;
    if (from / 9 == to / 9) step = from < to ? 1 : -1;
    else if (from % 9 == to % 9) step = from < to ? 9 : -9;
    else return -1;
    for (i = from + step; i != to; i += step)
        if (b[i] != '-') count++;
    return count;
}

static int legal(const char *b, int from, int to, int side) {
    int kind = kind_of(b[from]);
    int dr = to / 9 - from / 9, dc = to % 9 - from % 9;
    int adr = abs(dr), adc = abs(dc);
    int screens;
    if (from == to || b[to] == 'X' || side_of(b[to]) == side) return 0;
    switch (kind) {
    case 1: return adr + adc == 1;
    case 3: return (adr == 1 && adc == 2) || (adr == 2 && adc == 1);
    case 4: return adr == 2 && adc == 2;
    case 5: return adr == 1 && adc == 1;
    case 6: return between(b, from, to) == 0;
    case 2:
        screens = between(b, from, to);
        return b[to] == '-' ? screens == 0 : screens == 1 && adr + adc > 1;
    }
    return 0;
}

static jstring answer(JNIEnv *env, const char *text) {
    return (*env)->NewStringUTF(env, text);
}

static jstring play(JNIEnv *env, jstring currboard, int greedy) {
    const char *input = (*env)->GetStringUTFChars(env, currboard, NULL);
    char b[CELLS + 1], out[8] = "";
    int len = (int) strlen(input), side = len > CELLS ? side_letter(input[len - 1]) : 0;
    int cells[CELLS], count = 0, from, to, best = -1, i;
    int moves[CELLS * CELLS][2], nmoves = 0;
    strncpy(b, input, CELLS);
    b[CELLS] = 0;
    (*env)->ReleaseStringUTFChars(env, currboard, input);
    if ((int) strlen(b) < CELLS) return answer(env, "");

    for (i = 0; i < CELLS; i++)
        if (b[i] == 'X') cells[count++] = i;
    if (count > 0 || side == 0) {
        if (count == 0) return answer(env, "");
        i = cells[rand() % count];
        out[0] = 'O'; out[1] = 'A' + i % 9; out[2] = '1' + i / 9; out[3] = 0;
        return answer(env, out);
    }

    for (from = 0; from < CELLS; from++) {
        if (side_of(b[from]) != side) continue;
        for (to = 0; to < CELLS; to++) {
            if (!legal(b, from, to, side)) continue;
            moves[nmoves][0] = from;
            moves[nmoves][1] = to;
            nmoves++;
        }
    }
    if (nmoves == 0) return answer(env, "");
    i = rand() % nmoves;
    if (greedy) {
        for (from = 0; from < nmoves; from++) {
            char target = b[moves[from][1]];
            if (target != '-' && value_of(target) > best) {
                best = value_of(target);
                i = from;
            }
        }
    }
    from = moves[i][0];
    to = moves[i][1];
    out[0] = 'M'; out[1] = 'A' + from % 9; out[2] = '1' + from / 9;
    out[3] = 'A' + to % 9; out[4] = '1' + to / 9; out[5] = 0;
    return answer(env, out);
}

static jlong create(void) {
    static int seeded = 0;
    engine *e = calloc(1, sizeof(engine));
    if (!seeded) {
        srand((unsigned) time(NULL));
        seeded = 1;
    }
    return (jlong) (intptr_t) e;
}

JNIEXPORT jlong JNICALL Java_com_evvivo_tuxedocatdarksangochess_ailib_createai3(JNIEnv *env, jobject self) {
    return create();
}

JNIEXPORT jlong JNICALL Java_com_evvivo_tuxedocatdarksangochess_ailib_createaihalf(JNIEnv *env, jobject self) {
    return create();
}

JNIEXPORT void JNICALL Java_com_evvivo_tuxedocatdarksangochess_ailib_destroyai3(JNIEnv *env, jobject self, jlong handle) {
    free((engine *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_evvivo_tuxedocatdarksangochess_ailib_destroyaihalf(JNIEnv *env, jobject self, jlong handle) {
    free((engine *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_evvivo_tuxedocatdarksangochess_ailib_doAIStop(JNIEnv *env, jobject self, jlong ai3, jlong half,
                                                                           jint stop) {
    ((engine *) (intptr_t) ai3)->stop = stop;
    ((engine *) (intptr_t) half)->stop = stop;
}

JNIEXPORT jstring JNICALL Java_com_evvivo_tuxedocatdarksangochess_ailib_doAI(JNIEnv *env, jobject self, jstring board,
                                                                          jlong ai3, jlong half, jint maxThinkTime) {
    return play(env, board, 1);
}

JNIEXPORT jstring JNICALL Java_com_evvivo_tuxedocatdarksangochess_ailib_doAIEasy(JNIEnv *env, jobject self, jstring board,
                                                                              jlong ai3, jlong half, jint moveIt) {
    return play(env, board, 0);
}
