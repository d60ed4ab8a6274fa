/*
 * Decides whether a piece may move between two squares of a 45-square board stored nine squares to
 * a row, returning 1 for an allowed move and -1 otherwise. Each piece code holds the side in its
 * tens digit and the kind in its ones digit. Kinds 1, 3, 4 and 5 are checked against the four
 * static target tables, indexed by the start square. Kinds 2 and 6 walk the shared row or column
 * and read gameInstance.pieces for the squares in between. Apart from those tables the class keeps
 * no state, so calls need no particular order.
 */
package com.evvivo.tuxedocatdarksangochess;

import android.util.Log;

/**
 * The tables are static and package-visible, so every instance shares one copy and other classes
 * in the package could read or change them.
 */
public class MoveChecker {
    /**
     * Each row is a start square: entry 0 gives how many following entries are targets, and the
     * rest of the row is zero padding. Square 0 lists 1 and 9, the next square in its row and the
     * square one row below. Square 10 lists 1, 11, 19 and 9.
     */
    static int soldierTargets[][] = {
            { 2, 1, 9, 0, 0 },// 0
            { 3, 2, 10, 0, 0 },// 1
            { 3, 3, 11, 1, 0 },// 2
            { 3, 4, 12, 2, 0 }, // 3
            { 3, 5, 13, 3, 0 }, // 4
            { 3, 6, 14, 4, 0 }, // 5
            { 3, 7, 15, 5, 0 }, // 6
            { 3, 8, 16, 6, 0 }, // 7
            { 2, 17, 7, 0, 0 }, // 8
            { 3, 0, 10, 18, 0 }, // 9
            { 4, 1, 11, 19, 9 }, // 10
            { 4, 2, 12, 20, 10 }, // 11
            { 4, 3, 13, 21, 11 }, // 12
            { 4, 4, 14, 22, 12 }, // 13
            { 4, 5, 15, 23, 13 }, // 14
            { 4, 6, 16, 24, 14 }, // 15
            { 4, 7, 17, 25, 15 }, // 16
            { 3, 8, 26, 16, 0 }, // 17
            { 3, 9, 19, 27, 0 }, // 18
            { 4, 10, 20, 28, 18 }, // 19
            { 4, 11, 21, 29, 19 }, // 20
            { 4, 12, 22, 30, 20 }, // 21
            { 4, 13, 23, 31, 21 }, // 22
            { 4, 14, 24, 32, 22 }, // 23
            { 4, 15, 25, 33, 23 }, // 24
            { 4, 16, 26, 34, 24 }, // 25
            { 3, 17, 35, 25, 0 }, // 26
            { 3, 18, 28, 36, 0 }, // 27
            { 4, 19, 29, 37, 27 }, // 28
            { 4, 20, 30, 38, 28 }, // 29
            { 4, 21, 31, 39, 29 }, // 30
            { 4, 22, 32, 40, 30 }, // 31
            { 4, 23, 33, 41, 31 }, // 32
            { 4, 24, 34, 42, 32 }, // 33
            { 4, 25, 35, 43, 33 }, // 34
            { 3, 26, 44, 34, 0 }, // 35
            { 2, 27, 37, 0, 0 }, // 36
            { 3, 28, 38, 36, 0 }, // 37
            { 3, 29, 39, 37, 0 }, // 38
            { 3, 30, 40, 38, 0 }, // 39
            { 3, 31, 41, 39, 0 }, // 40
            { 3, 32, 42, 40, 0 }, // 41
            { 3, 33, 43, 41, 0 }, // 42
            { 3, 34, 44, 42, 0 }, // 43
            { 2, 35, 43, 0, 0 } }; // 44
    // n[0] == number of neighbors

    static int horseTargets[][] = {
            { 2, 11, 19, 0, 0, 0, 0, 0, 0 }, // 0
            { 3, 12, 20, 18, 0, 0, 0, 0, 0 }, // 1
            { 4, 13, 21, 19, 9, 0, 0, 0, 0 }, // 2
            { 4, 14, 22, 20, 10, 0, 0, 0, 0 }, // 3
            { 4, 15, 23, 21, 11, 0, 0, 0, 0 }, // 4
            { 4, 16, 24, 22, 12, 0, 0, 0, 0 }, // 5
            { 4, 17, 25, 23, 13, 0, 0, 0, 0 }, // 6
            { 3, 26, 24, 14, 0, 0, 0, 0, 0 }, // 7
            { 2, 25, 15, 0, 0, 0, 0, 0, 0 }, // 8
            { 3, 2, 20, 28, 0, 0, 0, 0, 0 }, // 9
            { 4, 3, 21, 29, 27, 0, 0, 0, 0 }, // 10
            { 6, 4, 22, 30, 28, 18, 0, 0, 0 }, // 11
            { 6, 5, 23, 31, 29, 19, 1, 0, 0 }, // 12
            { 6, 6, 24, 32, 30, 20, 2, 0, 0 }, // 13
            { 6, 7, 25, 33, 31, 21, 3, 0, 0 }, // 14
            { 6, 8, 26, 34, 32, 22, 4, 0 }, // 15
            { 4, 35, 33, 23, 5, 0, 0, 0, 0 }, // 16
            { 3, 34, 24, 6, 0, 0, 0, 0, 0 }, // 17
            { 4, 1, 11, 29, 37, 0, 0, 0, 0 }, // 18
            { 6, 0, 2, 12, 30, 38, 36, 0, 0 }, // 19
            { 8, 1, 3, 13, 31, 39, 37, 27, 9 }, // 20
            { 8, 2, 4, 14, 32, 40, 38, 28, 10 }, // 21
            { 8, 3, 5, 15, 33, 41, 39, 29, 11 }, // 22
            { 8, 4, 6, 16, 34, 42, 40, 30, 12 }, // 23
            { 8, 5, 7, 17, 35, 43, 41, 31, 13 }, // 24
            { 6, 6, 8, 44, 42, 32, 14, 0, 0 }, // 25
            { 4, 7, 43, 33, 15, 0, 0, 0, 0 }, // 26
            { 3, 10, 20, 38, 0, 0, 0, 0, 0 }, // 27
            { 4, 9, 11, 21, 39, 0, 0, 0, 0 }, // 28
            { 6, 10, 12, 22, 40, 36, 18, 0, 0 }, // 29
            { 6, 11, 13, 23, 41, 37, 19, 0, 0 }, // 30
            { 6, 12, 14, 24, 42, 38, 20, 0, 0 }, // 31
            { 6, 13, 15, 25, 43, 39, 21, 0, 0 }, // 32
            { 6, 14, 16, 26, 44, 40, 22, 0, 0 }, // 33
            { 4, 15, 17, 41, 23, 0, 0, 0, 0 }, // 34
            { 3, 16, 42, 24, 0, 0, 0, 0, 0 }, // 35
            { 2, 19, 29, 0, 0, 0, 0, 0, 0 }, // 36
            { 3, 18, 20, 30, 0, 0, 0, 0, 0 }, // 37
            { 4, 19, 21, 31, 27, 0, 0, 0, 0 }, // 38
            { 4, 20, 22, 32, 28, 0, 0, 0, 0 }, // 39
            { 4, 21, 23, 33, 29, 0, 0, 0, 0 }, // 40
            { 4, 22, 24, 34, 30, 0, 0, 0, 0 }, // 41
            { 4, 23, 25, 35, 31, 0, 0, 0, 0 }, // 42
            { 3, 24, 26, 32, 0, 0, 0, 0, 0 }, // 43
            { 2, 25, 33, 0, 0, 0, 0, 0, 0 } }; // 44

    /**
     * Same layout as the other tables: square 0 lists only 20, two rows down and two columns over,
     * and square 2 lists 22 and 18.
     */
    static int elephantTargets[][] = {
            { 1, 20, 0, 0, 0 }, // 0
            { 1, 21, 0, 0, 0 }, // 1
            { 2, 22, 18, 0, 0 }, // 2
            { 2, 23, 19, 0, 0 }, // 3
            { 2, 24, 20, 0, 0 }, // 4
            { 2, 25, 21, 0, 0 }, // 5
            { 2, 26, 22, 0, 0 }, // 6
            { 1, 23, 0, 0, 0 }, // 7
            { 1, 24, 0, 0, 0 }, // 8
            { 1, 29, 0, 0, 0 }, // 9
            { 1, 30, 0, 0, 0 }, // 10
            { 2, 31, 27, 0, 0 }, // 11
            { 2, 32, 28, 0, 0 }, // 12
            { 2, 33, 29, 0, 0 }, // 13
            { 2, 34, 30, 0, 0 }, // 14
            { 2, 35, 31, 0, 0 }, // 15
            { 1, 32, 0, 0, 0 }, // 16
            { 1, 33, 0, 0, 0 }, // 17
            { 2, 2, 38, 0, 0 }, // 18
            { 2, 3, 39, 0, 0 }, // 19
            { 4, 4, 40, 36, 0 }, // 20
            { 4, 5, 41, 37, 1 }, // 21
            { 4, 6, 42, 38, 2 }, // 22
            { 4, 7, 43, 39, 3 }, // 23
            { 4, 8, 44, 40, 4 }, // 24
            { 2, 41, 5, 0, 0 }, // 25
            { 2, 42, 6, 0, 0 }, // 26
            { 1, 11, 0, 0, 0 }, // 27
            { 1, 12, 0, 0, 0 }, // 28
            { 2, 13, 9, 0, 0 }, // 29
            { 2, 14, 10, 0, 0 }, // 30
            { 2, 15, 11, 0, 0 }, // 31
            { 2, 16, 12, 0, 0 }, // 32
            { 2, 17, 13, 0, 0 }, // 33
            { 1, 14, 0, 0, 0 }, // 34
            { 1, 15, 0, 0, 0 }, // 35
            { 1, 20, 0, 0, 0 }, // 36
            { 1, 21, 0, 0, 0 }, // 37
            { 2, 22, 18, 0, 0 }, // 38
            { 2, 23, 19, 0, 0 }, // 39
            { 2, 24, 20, 0, 0 }, // 40
            { 2, 25, 21, 0, 0 }, // 41
            { 2, 26, 22, 0, 0 }, // 42
            { 1, 23, 0, 0, 0 }, // 43
            { 1, 24, 0, 0, 0 } }; // 44

    /**
     * Same layout again: square 0 has the single target 10, one row down and one column over, and
     * square 10 lists 2, 20, 18 and 0.
     */
    static int advisorTargets[][] = {
            { 1, 10, 0, 0, 0 }, // 0
            { 2, 11, 9, 0, 0 }, // 1
            { 2, 12, 10, 0, 0 }, // 2
            { 2, 13, 11, 0, 0 }, // 3
            { 2, 14, 12, 0, 0 }, // 4
            { 2, 15, 13, 0, 0 }, // 5
            { 2, 16, 14, 0, 0 }, // 6
            { 2, 17, 15, 0, 0 }, // 7
            { 1, 16, 0, 0, 0 }, // 8
            { 2, 1, 19, 0, 0 }, // 9
            { 4, 2, 20, 18, 0 }, // 10
            { 4, 3, 21, 19, 1 }, // 11
            { 4, 4, 22, 20, 2 }, // 12
            { 4, 5, 23, 21, 3 }, // 13
            { 4, 6, 24, 22, 4 }, // 14
            { 4, 7, 25, 23, 5 }, // 15
            { 4, 8, 26, 24, 6 }, // 16
            { 2, 25, 7, 0, 0 }, // 17
            { 2, 10, 28, 0, 0 }, // 18
            { 4, 11, 29, 27, 9 }, // 19
            { 4, 12, 30, 28, 10 }, // 20
            { 4, 13, 31, 29, 11 }, // 21
            { 4, 14, 32, 30, 12 }, // 22
            { 4, 15, 33, 31, 13 }, // 23
            { 4, 16, 34, 32, 14 }, // 24
            { 4, 17, 35, 33, 15 }, // 25
            { 2, 34, 16, 0, 0 }, // 26
            { 2, 19, 37, 0, 0 }, // 27
            { 4, 20, 38, 36, 18 }, // 28
            { 4, 21, 39, 37, 19 }, // 29
            { 4, 22, 40, 38, 20 }, // 30
            { 4, 23, 41, 39, 21 }, // 31
            { 4, 24, 42, 40, 22 }, // 32
            { 4, 25, 43, 41, 23 }, // 33
            { 4, 26, 44, 42, 24 }, // 34
            { 2, 43, 25, 0, 0 }, // 35
            { 1, 28, 0, 0, 0 }, // 36
            { 2, 29, 27, 0, 0 }, // 37
            { 2, 30, 28, 0, 0 }, // 38
            { 2, 31, 29, 0, 0 }, // 39
            { 2, 32, 30, 0, 0 }, // 40
            { 2, 33, 31, 0, 0 }, // 41
            { 2, 34, 32, 0, 0 }, // 42
            { 2, 35, 33, 0, 0 }, // 43
            { 1, 34, 0, 0, 0 } }; // 44

    /**
     * from and to index the tables and gameInstance.pieces, so for the table kinds they must lie
     * in 0 to 44. loc is the code of whatever stands on to and is read only through its tens digit
     * and whether it is zero.
     */
    public int checkMove(int piece, int from, int to, int loc,
                         DarkChessGame gameInstance) {

        // r starts at -1, so a missed table target, an unknown kind, or a slide that finds no
        // verdict all reject.
        int i = 0, block, r = -1;
        // For example, piece 23 gives type 3 and player 2.
        int type = piece % 10;
        int player = piece / 10;
        // An empty destination, loc 0, gives newPlayer 0.
        int newPlayer = loc / 10; // get which side

        Log.d("check()", "" + piece + " move from " + from + " to " + to
                + " loc " + loc);
        // Rejects landing on a square held by the same side before any geometry is checked: piece
        // 15 onto loc 12 gives 1 == 1 and returns -1.
        if (player == newPlayer) {
            return -1;
        }

        switch (type) {
            case 1: /* of soldierTargets */
                // Scans entries 1 through the count, and the else resets r on each miss, so r ends
                // as 1 only on a match. From 0 to 9, entry 2 of row 0 is 9, so r becomes 1.
                for (i = 1; i <= soldierTargets[from][0]; i++) {
                    if (to == soldierTargets[from][i]) {
                        r = 1;
                        break;
                    } else
                        r = -1;
                }
                break;
            // horseTargets has room for up to eight targets per square. Squares 20 to 24 use all
            // eight.
            case 3: /* of horseTargets */
                // Tracing from 20 to 31: row 20 lists 1, 3, 13, 31 and more, so the match at entry
                // 4 sets r to 1 and stops the loop.
                for (i = 1; i <= horseTargets[from][0]; i++) {
                    if (to == horseTargets[from][i]) {
                        r = 1;
                        break;
                    } else
                        r = -1;
                }
                break;
            case 4: /* of elephantTargets */
                // From 2, a move to 18 matches entry 2, while a move to 20 misses both entries and
                // leaves r at -1.
                for (i = 1; i <= elephantTargets[from][0]; i++) {
                    if (to == elephantTargets[from][i]) {
                        r = 1;
                        break;
                    } else
                        r = -1;
                }
                break;
            case 5: /* of advisorTargets */
                // From 0 only 10 is accepted, because row 0 has a count of 1.
                for (i = 1; i <= advisorTargets[from][0]; i++) {
                    if (to == advisorTargets[from][i]) {
                        r = 1;
                        break;
                    } else
                        r = -1;
                }
                break;
            case 2: /* slides to an empty square, captures by jumping over exactly one piece */
                // loc 0 means the destination is empty, so this branch is a plain slide. Any
                // nonzero loc takes the capture branch below.
                if (loc == 0) {
                    // Integer division by 9 gives the row, so equal quotients mean the same row: 3
                    // and 7 both give 0. A move that shares neither row nor column, or has from
                    // equal to to, reaches the final break and returns r, which is still -1.
                    if (from / 9 == to / 9) {
                        if (from > to) { // new<piece,row is the same
                            i = from;
                            // The pre-decrement both tests adjacency and starts the blocker scan
                            // on the first square between, so from itself is not checked.
                            if (--i == to)
                                return 1; // adjacent,return 1
                            // Any occupied square strictly between the ends rejects the slide:
                            // from 7 to 4 checks 6 and 5.
                            for (; i > to; i--) { // test blocks
                                if (gameInstance.pieces[i] != 0)
                                    return -1;
                            }
                            return 1;
                        } else if (from < to) {
                            i = from;
                            // Same scan rightward: from 4 to 7 checks 5 and 6.
                            if (++i == to)
                                return 1; // adjacent,return 1
                            for (; i < to; i++) { // test blocks
                                if (gameInstance.pieces[i] != 0)
                                    return -1;
                            }
                            return 1;
                        }
                    } else if (from % 9 == to % 9) {
                        // Equal remainders mod 9 mean the same column, and the walk steps by 9,
                        // one row at a time. From 30 to 3 it checks 21 and 12.
                        if (from > to) { // new<piece, column is the same
                            i = from;
                            if ((i -= 9) == to)
                                return 1; // adjacent,return 1
                            for (; i > to; i -= 9) {
                                if (gameInstance.pieces[i] != 0)
                                    return -1; // test blocks
                            }
                            return 1;
                        } else if (from < to) {
                            i = from;
                            // Downward walk: from 3 to 30 it checks 12 and 21.
                            if ((i += 9) == to)
                                return 1; // adjacent,return 1
                            for (; i < to; i += 9) {
                                if (gameInstance.pieces[i] != 0)
                                    return -1; // test blocks
                            }
                            return 1;
                        }
                    }
                } else {

                    // Capture branch: the destination holds a code whose tens digit differs from
                    // the mover's, and the move must pass over exactly one occupied square.
                    if (from / 9 == to / 9) {
                        // block counts occupied squares strictly between from and to. It is set
                        // once here, and only one direction branch runs per call.
                        block = 0;
                        if (from > to) { // new<piece,row is the same
                            i = from;
                            // An adjacent target leaves nothing to jump over, so a capture there
                            // is rejected.
                            if (--i == to)
                                return -1; // adjacent,return -1
                            for (; i > to; i--) { // test blocks
                                if (gameInstance.pieces[i] != 0)
                                    block++;
                            }
                            // Exactly one screen is required. From 0 to 4 with only square 2
                            // occupied gives block 1 and returns 1. With 1 and 2 occupied, block
                            // is 2 and the case falls to break, returning r, still -1.
                            if (block == 1)
                                return 1;
                        } else if (from < to) {
                            i = from;
                            if (++i == to)
                                return -1; // adjacent,return -1
                            for (; i < to; i++) { // test blocks
                                if (gameInstance.pieces[i] != 0)
                                    block++;
                            }
                            if (block == 1)
                                return 1;
                        }
                    } else if (from % 9 == to % 9) {
                        // Same count-the-screens rule along a column, stepping by 9.
                        block = 0;
                        if (from > to) { // new<piece, column is the same
                            i = from;
                            // A capture one row away has nothing between, so it is rejected.
                            if ((i -= 9) == to)
                                return -1; // adjacent,return -1
                            for (; i > to; i -= 9) {
                                if (gameInstance.pieces[i] != 0)
                                    block++; // test blocks
                            }
                            // From 36 to 0 the walk checks 27, 18 and 9. Exactly one occupied
                            // square among them returns 1.
                            if (block == 1)
                                return 1;
                        } else if (from < to) {
                            i = from;
                            if ((i += 9) == to)
                                return -1; // adjacent,return -1
                            for (; i < to; i += 9) {
                                if (gameInstance.pieces[i] != 0)
                                    block++; // test blocks
                            }
                            if (block == 1)
                                return 1;
                        }
                    }
                }
                break;
            // Unlike kind 2, loc is not consulted here, so the same free-path test applies whether
            // to is empty or holds a piece of the other side. A diagonal or zero-length move
            // reaches the break and returns -1.
            case 6: /* slides along a free row or column */
                if (from / 9 == to / 9) {
                    if (from > to) { // new<piece,row is the same
                        i = from;
                        if (--i == to)
                            return 1; // adjacent,return 1
                        for (; i > to; i--) { // test blocks
                            // The first occupied square met on the way rejects the move, so from 8
                            // to 5 with square 6 occupied returns -1 before 7 is even passed.
                            if (gameInstance.pieces[i] != 0)
                                return -1;
                        }
                        return 1;
                    } else if (from < to) {
                        i = from;
                        if (++i == to)
                            return 1; // adjacent,return 1
                        for (; i < to; i++) { // test blocks
                            if (gameInstance.pieces[i] != 0)
                                return -1;
                        }
                        return 1;
                    }
                } else if (from % 9 == to % 9) {
                    if (from > to) { // new<piece, column is the same
                        i = from;
                        if ((i -= 9) == to)
                            return 1; // adjacent,return 1
                        for (; i > to; i -= 9) {
                            // Column form of the same rule: from 40 to 4 checks 31, 22 and 13 and
                            // stops at the first piece.
                            if (gameInstance.pieces[i] != 0)
                                return -1; // test blocks
                        }
                        return 1;
                    } else if (from < to) {
                        i = from;
                        if ((i += 9) == to)
                            return 1; // adjacent,return 1
                        for (; i < to; i += 9) {
                            if (gameInstance.pieces[i] != 0)
                                return -1; // test blocks
                        }
                        return 1;
                    }
                }
                break;

            // Any kind outside 1 to 6, including 0 for an empty code, is rejected.
            default:
                r = -1;
                break;
        } /* end of switch */
        // Only the table kinds, the default, and slide cases without a verdict reach here. Slide
        // cases that reach a verdict return directly.
        return r;
    }
}
