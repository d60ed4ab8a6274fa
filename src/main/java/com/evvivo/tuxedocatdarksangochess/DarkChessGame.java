/*
 * Keeps the state of a three-player game on a 45-square board of 9 columns by 5 rows. `pieces`
 * holds what each square shows, and `hidden` holds the code under each face-down square. A piece
 * code's tens digit is its side (1–3), and its units digit indexes `codeTable` and `scores`.
 * `newGame` gathers every piece into the per-side `lanes` and deals 32 of them face down.
 * `doClick` turns a tap into a move string, `requestMove` checks and stages a move or flips a
 * square, and `executeMove` applies the staged move, scores any capture through `placeChess` and
 * passes the turn with `switchPlayer`.
 */
package com.evvivo.tuxedocatdarksangochess;

import android.util.Log;

import java.util.LinkedList;
import java.util.Random;

public class DarkChessGame {
    /**
     * Piece count of each side, with index 0 unused. When a side's lane count reaches this value,
     * every piece of that side has been captured. The values match the counts in `defaultLanes`:
     * 10, 10 and 12.
     */
    public static int[] rowCapacity = new int[]{0, 10, 10, 12};
    ChessBoardView listener;
    /**
     * Square and real code of the last flip in non-fast mode; `undoFlip` writes this code back
     * onto that square.
     */
    int lastDropIndex;
    int lastDropChess;
    /**
     * The `pending*` fields are staged by `requestMove` and consumed by `executeMove`.
     * `placeChess` credits capture points to `pendingPlayer`.
     */
    int pendingFrom;
    int pendingTo;
    int pendingPiece;
    int pendingCapture;
    int pendingPlayer;
    int gameCount = 0;
    public byte[] pieceCodes = new byte[]{22, 0, 0, 0, 25, 23, 0, 0, 0, 0, 24, 0, 0, 0, 0, 26, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 0, 15, 13, 0, 0, 36, 0, 14, 0, 0, 31, 0, 16};
    /**
     * Row is a code's tens digit and column its units digit. The character found there is what
     * `encodeMoveNotation` and `encodeBoard` emit for that code.
     */
    public byte[][] codeTable = new byte[][]{{'-', '+', '+', '+', '+', '+', '+'}, {'-', '-', 'c', 'h', 'm', 'g', 'r'}, {'-', '-', 'C', 'H', 'M', 'G', 'R'}, {'-', 'p', '-', '-', '-', '-', 'k'}};
    public int initialFreeSteps;
    PlayerInfo[] players;
    private int activePlayer;
    private int startPlayer;
    public int moveCount;
    String moveNotation;
    int timeoutCount;
    public int claimedSides;
    public int freeStepsLeft;
    public int remainingChess;
    public int deadSides;
    public BoardPosition config;
    public int selectedFrom;
    public int selectedTo;
    public int lastFlip;
    public String clientMove;
    public int winner;
    /**
     * Indexed by player number 1–3 and set by `onTimeout`; index 0 is unused.
     */
    int[] timedOut = new int[4];
    /**
     * 0 means empty, -1 means face down with the code in `hidden`, and a positive value is a shown
     * code. Square i is column i % 9 and row i / 9.
     */
    public int[] pieces = new int[45];
    public int[] hidden = new int[45];
    /**
     * Copy of the codes dealt by `newGame`; `clearTurn` does not clear it.
     */
    public int[] hiddenSaved = new int[45];
    /**
     * `lanes[side][0]` is the count of captured pieces of that side, and entries 1 to count hold
     * their codes. `newGame` also deals from these lanes.
     */
    public int[][] lanes = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {10, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 0, 0}, {10, 22, 22, 23, 23, 24, 24, 25, 25, 26, 26, 0, 0}, {12, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 36, 36}};
    public int[][] defaultLanes = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {10, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 0, 0}, {10, 22, 22, 23, 23, 24, 24, 25, 25, 26, 26, 0, 0}, {12, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 36, 36}};
    /**
     * Points indexed by a code's side and units digit. Each side's full set totals 320, the value
     * `resetBoard` gives every player's `remainingPoints`. For example, side 1 gives
     * 2×(40+30+20+20+50) = 320, and side 3 gives 10×22 + 2×50 = 320.
     */
    public int[][] scores = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {10, 0, 40, 30, 20, 20, 50}, {10, 0, 40, 30, 20, 20, 50}, {12, 22, 0, 0, 0, 0, 50}};
    public int currentPlayer = 0;
    /**
     * Turn order over 1-based player numbers: 1→2→3→1. Player n is `players[n-1]`.
     */
    public int[] nextPlayer = new int[]{0, 2, 3, 1};
    String[] sideLetters = new String[]{"-", "B", "R", "G"};
    public LinkedList<MoveRecord> moveHistory = new LinkedList<>();
    public int fastMode = 0;
    /**
     * Points from captured pieces whose side had no owner at the time of capture.
     */
    private int[] sideScores = new int[4];
    MoveChecker rules = new MoveChecker();
    public int notifyEnabled;

    /**
     * Sounds start off. `listener` must be set before `notifyEnabled` becomes 1, because
     * `executeMove` and `requestMove` call it then.
     */
    public DarkChessGame(PlayerInfo[] players, int initialFreeSteps) {
        this.initialFreeSteps = initialFreeSteps;
        this.players = players;
        this.activePlayer = 1;
        this.notifyEnabled = 0;
    }

    /**
     * Like `encodeClientMove`, except each square is followed by the character of the code on it;
     * for a flip, the character of the code in `hidden` is used. Each code needs a tens digit of
     * 0–3 and a units digit of 0–6 to fall inside `codeTable`.
     */
    private String encodeMoveNotation(int from, int to) {
        String notation;
        if(from > -1) {
            notation = "M" + (char)(from % 9 + 65);
            notation = notation + (char)(from / 9 + 49);
            notation = notation + (char)this.codeTable[this.pieces[from] / 10][this.pieces[from] % 10];
            notation = notation + (char)(to % 9 + 65);
            notation = notation + (char)(to / 9 + 49);
            notation = notation + (char)this.codeTable[this.pieces[to] / 10][this.pieces[to] % 10];
        } else {
            notation = "O" + (char)(to % 9 + 65);
            notation = notation + (char)(to / 9 + 49);
            notation = notation + (char)this.codeTable[this.hidden[to] / 10][this.hidden[to] % 10];
        }

        return notation;
    }

    /**
     * Appends a captured code to its side's lane, marks the side out when the lane is full, and
     * scores the capture when `pendingPlayer` is set. Codes with a tens digit above 3, such as the
     * 45 placed by `resetBoard`, are ignored.
     */
    public void placeChess(int chess) {
        int side = chess / 10;
        if(side <= 3) {
            Log.i("capedChess " + this.currentPlayer, " side:" + side + ",Index:" + this.lanes[side][0] + " score:" + this.scores[side][chess % 10]);
            if(this.lanes[side][0] == 12) {
                switch(side) {
                case 0:
                    this.lanes[side][this.lanes[side][0] + 1] = chess;
                    break;
                case 1:
                    this.lanes[side][this.lanes[side][0] + 1] = chess;
                    break;
                case 2:
                    this.lanes[side][this.lanes[side][0] + 1] = chess;
                    break;
                case 3:
                    this.lanes[side][this.lanes[side][0] + 1] = chess;
                }
            }

            this.lanes[side][this.lanes[side][0] + 1] = chess;
            ++this.lanes[side][0];
            if(this.lanes[side][0] == rowCapacity[side]) {
                ++this.deadSides;

                // every piece of this side is captured: its owner is out
                for(int index = 0; index < 3; ++index) {
                    if(this.players[index].side == side) {
                        this.players[index].side = 4;
                    }
                }
            }

            // This block scores the capture: the capturer gains the piece's points and the side's
            // owner loses them from `remainingPoints`. The loop above has already set a finished
            // side's owner to 4. So the capture that completes a side finds no owner, and its
            // points go to `sideScores`.
            if(this.pendingPlayer > 0) {
                this.players[this.pendingPlayer - 1].score += this.scores[side][chess % 10];
                boolean owned = false;

                for(int index = 0; index < 3; ++index) {
                    if(this.players[index].side == side) {
                        this.players[index].remainingPoints -= this.scores[side][chess % 10];
                        owned = true;
                        break;
                    }
                }

                if(!owned) {
                    this.sideScores[side] += this.scores[side][chess % 10];
                }
            }

        }
    }

    /**
     * Advances one step with `nextPlayer`. It then skips the new player once if exactly one
     * timeout is recorded and that player timed out. Finally it skips up to two players whose side
     * is 4. These are single checks, not a loop: from player 1 with player 2 out, the turn lands
     * on 3.
     */
    public void switchPlayer() {
        Log.i("change From playaer:", "player:" + this.currentPlayer + " has dead chess:" + this.lanes[this.players[this.currentPlayer - 1].side][0]);
        this.currentPlayer = this.nextPlayer[this.currentPlayer];
        if(this.timeoutCount == 1 && this.timedOut[this.currentPlayer] == 1) {
            this.currentPlayer = this.nextPlayer[this.currentPlayer];
        }

        if(this.players[this.currentPlayer - 1].side == 4) {
            this.currentPlayer = this.nextPlayer[this.currentPlayer];
        }

        if(this.players[this.currentPlayer - 1].side == 4) {
            this.currentPlayer = this.nextPlayer[this.currentPlayer];
        }

        Log.i("change To playaer:", "player:" + this.currentPlayer + " has dead chess:" + this.lanes[this.players[this.currentPlayer - 1].side][0]);
    }

    /**
     * Every shown code from 1 to 36 and every face-down code goes into the lanes through
     * `placeChess`, then all 45 squares are emptied. `sideScores` is zeroed after the loop, which
     * discards whatever those `placeChess` calls added to it.
     */
    public void clearTurn() {
        this.selectedFrom = this.selectedTo = this.lastFlip = -1;

        for(int index = 0; index < 45; ++index) {
            int chess;
            if(this.pieces[index] > 0 && this.pieces[index] < 37) {
                chess = this.pieces[index];
                this.placeChess(chess);
            } else if(this.hidden[index] > 0) {
                chess = this.hidden[index];
                this.placeChess(chess);
            }

            this.pieces[index] = this.hidden[index] = 0;
        }

        for(int index = 0; index < this.sideScores.length; ++index) {
            this.sideScores[index] = 0;
        }

    }

    /**
     * After `clearTurn`, marks the 32 `pieceOrder` squares face down with code 45, zeroes every
     * lane and resets each player's points. `newGame` deals only what the lanes hold, so the lanes
     * must be refilled, for example by `restoreLanes`, before `newGame` follows this.
     */
    public void resetBoard() {
        this.clearTurn();

        int index;
        for(index = 0; index < 32; ++index) {
            this.hidden[this.config.currentLayout.pieceOrder[index]] = 45;
            this.pieces[this.config.currentLayout.pieceOrder[index]] = -1;
        }

        for(index = 0; index < 4; ++index) {
            for(int column = 0; column < 13; ++column) {
                this.lanes[index][column] = 0;
            }
        }

        for(index = 0; index < 3; ++index) {
            this.players[index].remainingPoints = 320;
            this.players[index].score = 0;
        }

    }

    /**
     * Replaces the fixed 21 that `flipChess` writes in non-fast mode with the real code kept in
     * `lastDropChess`, then passes the turn.
     */
    public void undoFlip() {
        this.pieces[this.lastDropIndex] = this.lastDropChess;
        this.switchPlayer();
    }

    /**
     * Applies the values staged by `requestMove`. A capture resets `freeStepsLeft`, and a plain
     * move counts it down. With `initialFreeSteps` of 3, three moves in a row without a capture or
     * flip reach 0 and set `winner`.
     */
    public void executeMove() {
        this.pieces[this.pendingTo] = this.pendingPiece;
        this.pieces[this.pendingFrom] = 0;
        this.pendingFrom = -1;
        if(this.pendingCapture > 0) {
            if(this.notifyEnabled == 1) {
                this.listener.playCapSound();
            }

            this.placeChess(this.pendingCapture);
            Log.i("confirmmove:", "curplayer:" + this.currentPlayer);
            this.freeStepsLeft = this.initialFreeSteps;
        } else {
            --this.freeStepsLeft;
            if(this.notifyEnabled == 1) {
                this.listener.playDongSound();
            }

            if(this.freeStepsLeft == 0) {
                Log.d("executeMove()", "freestep hit!!");
                this.winner = this.calculateWinner();
                Log.d("executeMove()", "winner check result:" + this.winner);
            }
        }

        this.switchPlayer();
    }

    /**
     * Returns 1 when `clientMove` holds a move ready to send, otherwise 0. A first tap on one of
     * the current player's shown pieces selects it, and the next tap is judged by
     * `rules.checkMove`. For example, with 10 selected, tapping 11 in mode 2 gives "MB2C2", and
     * tapping face-down square 0 gives "OA1".
     */
    public int doClick(int position, int mode) {
        this.clientMove = "";
        int result;
        // Covers empty and shown squares; face-down squares hold -1.
        if(this.pieces[position] >= 0) {
            this.lastFlip = -1;
            if(this.selectedFrom > -1) {
                if(this.selectedTo == -1) {
                    Log.i("doclick", "before check from:" + this.selectedFrom);
                    result = this.rules.checkMove(this.pieces[this.selectedFrom], this.selectedFrom, position, this.pieces[position], this);
                    Log.i("doclick", "after check:" + result);
                    if(result > 0) {
                        this.selectedTo = position;
                        // Modes 2, 4 and 6 build only `clientMove`, while modes 5, 7 and 8 also
                        // build `moveNotation`. Other modes keep `selectedTo` set and return 0, so
                        // a later tap can only reselect.
                        if(mode != 2 && mode != 4 && mode != 6) {
                            if(mode != 7 && mode != 8 && mode != 5) {
                                return 0;
                            } else {
                                this.moveNotation = this.encodeMoveNotation(this.selectedFrom, position);
                                this.clientMove = this.encodeClientMove(this.selectedFrom, this.selectedTo);
                                return 1;
                            }
                        } else {
                            this.clientMove = this.encodeClientMove(this.selectedFrom, position);
                            Log.i("doclick", "encodeClientMove:" + this.clientMove);
                            return 1;
                        }
                    } else if(this.pieces[position] > 0 && this.pieces[position] / 10 == this.players[this.currentPlayer - 1].side) {
                        this.selectedFrom = position;
                        this.selectedTo = -1;
                        return 0;
                    } else {
                        return 0;
                    }
                } else if(this.pieces[position] > 0 && this.pieces[position] / 10 == this.players[this.currentPlayer - 1].side) {
                    this.selectedFrom = position;
                    this.selectedTo = -1;
                    return 0;
                } else {
                    return 0;
                }
            } else if(this.pieces[position] > 0 && this.pieces[position] / 10 == this.players[this.currentPlayer - 1].side) {
                this.selectedFrom = position;
                this.selectedTo = -1;
                return 0;
            } else {
                return 0;
            }
        } else if(this.hidden[position] > 0) {
            // For a face-down square, mode 0 builds only `clientMove`, and modes 2, 4, 5, 7 and 8
            // also build `moveNotation`. Other modes, including 6, reach the final return 0.
            if(mode == 0) {
                this.clientMove = this.encodeClientMove(-1, position);
                return 1;
            }

            if(mode != 2 && mode != 4 && mode != 5) {
                if(mode == 7 || mode == 8) {
                    this.clientMove = this.encodeClientMove(-1, position);
                    this.moveNotation = this.encodeMoveNotation(-1, position);
                    return 1;
                }
            } else {
                Log.i("doclick", "flip chess:" + position);
                this.clientMove = this.encodeClientMove(-1, position);
                this.moveNotation = this.encodeMoveNotation(-1, position);
                return 1;
            }
        }

        return 0;
    }

    /**
     * 'M' plus the from and to squares, or 'O' plus the square when `from` is -1. Each square is a
     * column letter 'A' + pos % 9 and a row digit '1' + pos / 9, so square 44 gives "I5".
     */
    public String encodeClientMove(int from, int to) {
        String move;
        if(from > -1) {
            move = "M" + (char)(from % 9 + 65);
            move = move + (char)(from / 9 + 49);
            move = move + (char)(to % 9 + 65);
            move = move + (char)(to / 9 + 49);
        } else {
            move = "O" + (char)(to % 9 + 65);
            move = move + (char)(to / 9 + 49);
        }

        return move;
    }

    /**
     * `moveCount` is incremented even when the move is rejected. Returns -22 if the moving piece
     * is not the current side, and -33 if the target holds one of the current side's pieces.
     * Otherwise a move returns the target's code (0 when empty), and a flip returns the revealed
     * code. `fastMode` 1 skips history.
     */
    public int requestMove(int from, int to, long time) {
        int chess = 0;
        ++this.moveCount;
        if(from > -1) {
            chess = this.pieces[from];
            if(chess / 10 != this.players[this.currentPlayer - 1].side) {
                return -22;
            }

            chess = this.pieces[to];
            if(chess / 10 == this.players[this.currentPlayer - 1].side) {
                return -33;
            }

            if(this.fastMode == 0) {
                MoveRecord record = new MoveRecord(from, to, this.pieces[from], this.pieces[to], time);
                this.moveHistory.add(record);
            }

            // The board is not changed here. executeMove applies these stored values.
            this.pendingFrom = from;
            this.pendingTo = to;
            this.pendingPiece = this.pieces[from];
            this.pendingCapture = this.pieces[to];
            this.pendingPlayer = this.currentPlayer;
            this.selectedFrom = from;
            this.selectedTo = to;
            this.lastFlip = -1;
        } else {
            if(this.notifyEnabled == 1) {
                this.listener.playDongSound();
            }

            this.selectedTo = -1;
            chess = this.flipChess(to);
            this.selectedFrom = -1;
            if(this.fastMode == 0) {
                MoveRecord record = new MoveRecord(from, to, 0, this.pieces[to], time);
                this.moveHistory.add(record);
            }

            // `remainingChess` counts face-down squares down from the 32 set in `newGame`. A flip
            // resets `freeStepsLeft` just as a capture does.
            --this.remainingChess;
            this.freeStepsLeft = this.initialFreeSteps;
        }

        return chess;
    }

    /**
     * Returns the real code either way. `fastMode` 1 shows it at once. Otherwise the square shows
     * 21 while the real code waits in `lastDropChess` for `undoFlip`, and `lastFlip` marks the
     * square.
     */
    public int flipChess(int position) {
        int chess = this.hidden[position];
        this.lastDropChess = this.hidden[position];
        if(this.fastMode == 1) {
            this.pieces[position] = this.lastDropChess;
            this.hidden[position] = 0;
            return chess;
        } else {
            this.pieces[position] = 21;
            this.hidden[position] = 0;
            this.lastDropIndex = position;
            this.lastFlip = position;
            return chess;
        }
    }

    /**
     * Builds an 80-character string. The first 45 characters are the squares: 'X' for face down,
     * '-' for empty, otherwise the code's character. Then come the side 1 and side 2 lanes padded
     * with '-' to 10 each and the side 3 lane padded to 12. The last three characters are the
     * players in turn order starting from `activePlayer`, the start player. For example, side 1
     * with 3 captures gives 3 characters and 7 dashes.
     */
    public String encodeBoard() {
        String board = "";

        int index;
        for(index = 0; index < 45; ++index) {
            if(this.pieces[index] != 0) {
                if(this.pieces[index] < 0) {
                    board = board + "X";
                } else {
                    board = board + (char)this.codeTable[this.pieces[index] / 10][this.pieces[index] % 10];
                }
            } else {
                board = board + "-";
            }
        }

        for(index = 1; index < this.lanes[1][0] + 1; ++index) {
            board = board + (char)this.codeTable[this.lanes[1][index] / 10][this.lanes[1][index] % 10];
        }

        for(index = this.lanes[1][0] + 1; index < 11; ++index) {
            board = board + "-";
        }

        for(index = 1; index < this.lanes[2][0] + 1; ++index) {
            board = board + (char)this.codeTable[this.lanes[2][index] / 10][this.lanes[2][index] % 10];
        }

        for(index = this.lanes[2][0] + 1; index < 11; ++index) {
            board = board + "-";
        }

        for(index = 1; index < this.lanes[3][0] + 1; ++index) {
            board = board + (char)this.codeTable[this.lanes[3][index] / 10][this.lanes[3][index] % 10];
        }

        for(index = this.lanes[3][0] + 1; index < 13; ++index) {
            board = board + "-";
        }

        // A player's side letter appears only while the player is not out, has `movesLeft` above 0
        // and its side is not fully captured; otherwise '-' is written.
        if(this.players[this.activePlayer - 1].side < 4 && this.players[this.activePlayer - 1].movesLeft > 0 && this.lanes[this.players[this.activePlayer - 1].side][0] != rowCapacity[this.players[this.activePlayer - 1].side]) {
            board = board + this.sideLetters[this.players[this.activePlayer - 1].side];
        } else {
            board = board + "-";
        }

        if(this.players[this.nextPlayer[this.activePlayer] - 1].side < 4 && this.players[this.nextPlayer[this.activePlayer] - 1].movesLeft > 0 && this.lanes[this.players[this.nextPlayer[this.activePlayer] - 1].side][0] != rowCapacity[this.players[this.nextPlayer[this.activePlayer] - 1].side]) {
            board = board + this.sideLetters[this.players[this.nextPlayer[this.activePlayer] - 1].side];
        } else {
            board = board + "-";
        }

        if(this.players[this.nextPlayer[this.nextPlayer[this.activePlayer]] - 1].side < 4 && this.players[this.nextPlayer[this.nextPlayer[this.activePlayer]] - 1].movesLeft > 0 && this.lanes[this.players[this.nextPlayer[this.nextPlayer[this.activePlayer]] - 1].side][0] != rowCapacity[this.players[this.nextPlayer[this.nextPlayer[this.activePlayer]] - 1].side]) {
            board = board + this.sideLetters[this.players[this.nextPlayer[this.nextPlayer[this.activePlayer]] - 1].side];
        } else {
            board = board + "-";
        }

        return board;
    }

    /**
     * Reads the total that `placeChess` adds for captures from sides no player owned.
     */
    public int getSideScore(int side) {
        return this.sideScores[side];
    }

    /**
     * Each total is score + remainingPoints. Returns 7 if all three totals are equal. If two share
     * the top it returns minus the player left out, as checkWinner reads it: -3 for players 1 and
     * 2, -1 for 2 and 3, -2 for 1 and 3. If exactly two players are out (side 4), the other player
     * wins. Otherwise it returns the 1-based player with the highest total. For example, totals
     * 320, 340, 300 give 2, and 300, 300, 250 give -3.
     */
    public int calculateWinner() {
        int[] totals = new int[3];

        totals[0] = (this.players[0].score + this.players[0].remainingPoints);
        totals[1] = (this.players[1].score + this.players[1].remainingPoints);
        totals[2] = (this.players[2].score + this.players[2].remainingPoints);
        Log.d("getwinner()", "get winner:" + totals[0] + "," + totals[1] + "," + totals[2]);
        int result = 0;
        if(totals[1] == totals[0] && totals[1] == totals[2]) {
            result = 7;
        }

        if(result == 0) {
            if(totals[1] == totals[0] && totals[1] > totals[2]) {
                result = -3;
            }

            if(totals[1] == totals[2] && totals[1] > totals[0]) {
                result = -1;
            }

            if(totals[0] == totals[2] && totals[0] > totals[1]) {
                result = -2;
            }
        }

        // This check runs only when no tie was found, so a tie in the totals is returned even if
        // two players are out.
        if(result == 0) {
            int outCount = 0;
            int lastIn = -1;

            for(int index = 0; index < this.players.length; ++index) {
                if(this.players[index].side == 4) {
                    ++outCount;
                } else {
                    lastIn = index;
                }
            }

            if(outCount == 2) {
                result = lastIn + 1;
            }
        }

        if(result == 0) {
            int best = -999;

            for(int index = 0; index < this.players.length; ++index) {
                // Strict > keeps the first of equal totals, but top ties were already returned as
                // negative values.
                if(totals[index] > best) {
                    result = index + 1;
                    best = totals[index];
                }
            }
        }

        return result;
    }

    /**
     * Resets `activePlayer` and `currentPlayer` to the player saved by the last `setPlayer`.
     */
    public void restorePlayer() {
        this.setPlayer(this.startPlayer);
    }

    /**
     * With the count back at 0, `switchPlayer` stops skipping timed-out players.
     */
    public void clearTimeouts() {
        for(int index = 0; index < this.timedOut.length; ++index) {
            this.timedOut[index] = 0;
        }

        this.timeoutCount = 0;
    }

    /**
     * Refills each lane with the full default set, counts included (10, 10, 12), giving `newGame`
     * a complete pool to deal.
     */
    public void restoreLanes() {
        for(int side = 0; side < 4; ++side) {
            for(int column = 0; column < 13; ++column) {
                this.lanes[side][column] = this.defaultLanes[side][column];
            }
        }

    }

    /**
     * `switchPlayer` honours these marks only while `timeoutCount` is exactly 1; a second timeout
     * turns skipping off.
     */
    public void onTimeout() {
        ++this.timeoutCount;
        Log.i("setCurrentPlayerTimeout", "player:" + this.currentPlayer);
        this.timedOut[this.currentPlayer] = 1;
    }

    public void setHidden(int position, int chess) {
        this.hidden[position] = chess;
    }

    /**
     * `activePlayer` orders the player letters in `encodeBoard`, and `startPlayer` is what
     * `restorePlayer` returns to.
     */
    public void setPlayer(int player) {
        this.activePlayer = this.startPlayer = this.currentPlayer = player;
    }

    /**
     * Resets counters and history. `clearTurn` then gathers the board into the lanes, and 32 codes
     * are dealt face down onto the `pieceOrder` squares.
     */
    public void newGame() {
        this.winner = 0;
        this.moveCount = 0;
        ++this.gameCount;
        this.freeStepsLeft = this.initialFreeSteps;
        this.fastMode = 0;
        this.moveHistory.clear();
        // A time-seeded generator seeds the generator actually used for dealing.
        Random seedRandom = new Random(System.currentTimeMillis());
        Random random = new Random(seedRandom.nextLong());
        this.clearTurn();
        int placed = 0;
        int rounds = 0;

        // deal the captured pieces back face down onto the board positions in order
        do {
            int side = random.nextInt(3) + 1;
            int column = random.nextInt(12) + 1;
            boolean found = false;
            if(this.lanes[side][column] > 0) {
                found = true;
            } else {
                side = random.nextInt(3) + 1;
                column = random.nextInt(12) + 1;
                if(this.lanes[side][column] > 0) {
                    found = true;
                } else {
                    // search the rest of this lane, then the whole lanes of the following sides
                    for(int next = column + 1; next < 13; ++next) {
                        if(this.lanes[side][next] > 0) {
                            column = next;
                            found = true;
                            break;
                        }
                    }

                    // The third pass returns to the starting side and scans its whole lane. So a
                    // round finds nothing only when columns 1–12 of all three lanes are empty.
                    // Column 0, the count, is never drawn.
                    for(int pass = 0; pass < 3 && !found; ++pass) {
                        side = this.nextPlayer[side];

                        for(int next = 1; next < 13; ++next) {
                            if(this.lanes[side][next] > 0) {
                                column = next;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Each dealt code is also copied to `hiddenSaved` and removed from its lane. The lane
            // counts go stale until they are zeroed after the loop.
            if(found) {
                this.hidden[this.config.currentLayout.pieceOrder[placed]] = this.lanes[side][column];
                this.hiddenSaved[this.config.currentLayout.pieceOrder[placed]] = this.lanes[side][column];
                this.pieces[this.config.currentLayout.pieceOrder[placed]] = -1;
                this.lanes[side][column] = 0;
                ++placed;
            }

            ++rounds;
        } while(placed < 32 && rounds <= 100);

        // Dealing removed entries without updating the counts, so the counts are zeroed here; lane
        // 0 is not touched.
        this.lanes[1][0] = 0;
        this.lanes[2][0] = 0;
        this.lanes[3][0] = 0;
        this.remainingChess = 32;
        if(placed < 32) {
            System.out.println("DARK ERROR!!" + placed);
        }

    }

}
