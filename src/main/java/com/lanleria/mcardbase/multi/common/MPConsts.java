/*
 * Holds the fixed vocabulary of the client-server protocol. It covers the server base address, and
 * for each page its name, a response-size ceiling, single-letter query keys and string result
 * codes. It also has shared result and error codes, game status codes, and the timing values that
 * pace polling and turns. Every code is a string, so it is matched as text ("8"), not parsed as a
 * number.
 */
package com.lanleria.mcardbase.multi.common;

public class MPConsts
{
    //communication between server and clients
    public static final String SERVER_ADDRESS = "http://cardserver.example/";
    /**
     * The Java literal is a backslash followed by a pipe, so as a regular expression (for example
     * in String.split) it matches one literal "|". Used as plain text it would be two characters.
     */
    public static final String LINE_SEPARATOR = "\\|";
    public static final String STD_SEPARATOR = "_";
	
    /**
     * The login keys use the same letters (d, a, o, u, e) as the SERVER_INFO_PARAM_* keys, so both
     * requests carry the same fields under the same names.
     */
    public static final String PAGE_LOGIN = "gamelogin.php";
    public static final int PAGE_LOGIN_MAX_RESPONSE_SIZE = 1500;
    public static final String GAME_LOGIN_PARAM_DEVICEID = "d";
    public static final String GAME_LOGIN_PARAM_APPVERSION = "a";
    public static final String GAME_LOGIN_PARAM_OSVERSION = "o";
    public static final String GAME_LOGIN_PARAM_UPDATE_VERSION = "u";
    public static final String GAME_LOGIN_PARAM_PAIDAPP = "e";
    /**
     * Result codes only mean something next to the page that returned them. "8" is an old app
     * version here, a duplicate name for player creation and update, and "not ready" for the
     * game-ready check.
     */
    public static final String GAME_LOGIN_RESULT_APP_VERSION_OLD = "8";
    public static final String GAME_LOGIN_RESULT_NOT_FOUND = "9";
    /**
     * Four digits, so it cannot collide with the single-digit page codes or the 996-999 errors.
     */
    public static final String GAME_LOGIN_RESULT_CUSTOM_ERROR = "5555";
    
    public static final String PAGE_CREATE_PLAYER = "createplayer.php";
    public static final int PAGE_CREATE_PLAYER_MAX_RESPONSE_SIZE = 50;
    public static final String CREATE_PLAYER_PARAM_DEVICE_TYPE = "t";
    public static final String CREATE_PLAYER_PARAM_DEVICEID = "d";
    public static final String CREATE_PLAYER_PARAM_PLAYER_NAME = "n";
    public static final String CREATE_PLAYER_RESULT_DUPLICATE = "8";
    public static final String CREATE_PLAYER_RESULT_NOT_INSERTED = "9";
    
    public static final String PAGE_UPDATE_PLAYER = "updateplayer.php";
    public static final int PAGE_UPDATE_PLAYER_MAX_RESPONSE_SIZE = 5;
    /**
     * The player id travels under "i" here, while most other pages send it under "p" or "d".
     */
    public static final String UPDATE_PLAYER_PARAM_PLAYERID = "i";
    public static final String UPDATE_PLAYER_PARAM_PLAYER_NAME = "n";
    public static final String UPDATE_PLAYER_RESULT_DUPLICATE = "8";
    public static final String UPDATE_PLAYER_RESULT_NOT_FOUND = "9";
    
    public static final String PAGE_SERVER_INFO = "serverinfo.php";
    public static final int PAGE_SERVER_INFO_MAX_RESPONSE_SIZE = 500;
    public static final String SERVER_INFO_PARAM_DEVICEID = "d";
    public static final String SERVER_INFO_PARAM_APPVERSION = "a";
    public static final String SERVER_INFO_PARAM_OSVERSION = "o";
    public static final String SERVER_INFO_PARAM_UPDATE_VERSION = "u";
    public static final String SERVER_INFO_PARAM_PAIDAPP = "e";
    
    public static final String PAGE_HIGH_SCORES = "highscores.php";
    public static final int PAGE_HIGH_SCORES_MAX_RESPONSE_SIZE = 10000;
    public static final String HIGH_SCORES_PARAM_PLAYER_ID = "p";
    /**
     * "5" is the empty or not-found answer shared by high scores, games history and info messages.
     */
    public static final String HIGH_SCORES_RESULT_NOT_FOUND = "5";
    
    public static final String PAGE_GAME_STATS = "gamestats.php";
    public static final int PAGE_GAME_STATS_MAX_RESPONSE_SIZE = 350;
    public static final String GAME_STATS_PARAM_GAME_ID = "g";
    public static final String GAME_STATS_PARAM_PLAYER1_ID = "p";
    public static final String GAME_STATS_PARAM_PLAYER2_ID = "o";
    
    public static final String PAGE_GAMES_HISTORY = "gameshistory.php";
    public static final int PAGE_GAMES_HISTORY_MAX_RESPONSE_SIZE = 10000;
    public static final String GAMES_HISTORY_PARAM_PLAYER_ID = "p";
    public static final String GAMES_HISTORY_RESULT_NO_DATA = "5";

    public static final String PAGE_JOIN_GAME = "joingame.php";
    public static final int PAGE_JOIN_GAME_MAX_RESPONSE_SIZE = 50;
    /**
     * Keys are reused with different meanings per page. Here "p" is the player id and "d" the deck
     * size. In send move "p" is the player index and "d" the player id, and in login "d" is the
     * device id.
     */
    public static final String JOIN_GAME_PARAM_PLAYERID = "p";
    public static final String JOIN_GAME_PARAM_APPVERSION = "v";
    public static final String JOIN_GAME_PARAM_UPDATE_VERSION = "e";
    public static final String JOIN_GAME_PARAM_DECK_SIZE = "d";
    public static final String JOIN_GAME_PARAM_HERO_INDEX = "h";
    public static final String JOIN_GAME_PARAM_PRIVATE_KEY = "r";
    public static final String JOIN_GAME_PARAM_HERO_LEVEL = "l";

    public static final String PAGE_CHECK_GAME_READY = "checkgame_ready.php";
    public static final int PAGE_CHECK_GAME_READY_MAX_RESPONSE_SIZE = 350;
    public static final String CHECK_GAME_READY_PARAM_GAMEID = "g";
    public static final String CHECK_GAME_READY_PARAM_CANCEL_IF_NOT_READY = "r";
    public static final String CHECK_GAME_READY_RESULT_CANCELLED = "7";
    public static final String CHECK_GAME_READY_RESULT_NOT_READY = "8";
    public static final String CHECK_GAME_READY_RESULT_NOT_FOUND = "9";

    public static final String PAGE_SEND_MOVE = "sendmove.php";
    public static final int PAGE_SEND_MOVE_MAX_RESPONSE_SIZE = 5;
    public static final String SEND_MOVE_PARAM_GAMEID = "g";
    public static final String SEND_MOVE_PARAM_PLAYER_INDEX = "p";
    public static final String SEND_MOVE_PARAM_PLAYER_ID = "d";
    public static final String SEND_MOVE_PARAM_MOVE_TYPE = "m";
    public static final String SEND_MOVE_PARAM_CARD_TYPE = "t";
    public static final String SEND_MOVE_PARAM_CARD_INDEX = "i";
    /**
     * Same values as the CHECK_GAME_MOVE results, so "3" and "4" mean game ended and enemy gave up
     * on both move pages.
     */
    public static final String SEND_MOVE_RESULT_GAME_ENDED = "3";
    public static final String SEND_MOVE_RESULT_ENEMY_GIVE_UP = "4";
    public static final String SEND_MOVE_RESULT_NOT_UPDATED = "9";

    public static final String PAGE_CHECK_GAME_MOVE = "checkgame_move.php";
    public static final int PAGE_CHECK_GAME_MOVE_MAX_RESPONSE_SIZE = 50;
    public static final String CHECK_GAME_MOVE_PARAM_GAMEID = "g";
    public static final String CHECK_GAME_MOVE_PARAM_PLAYER_INDEX = "p";
    public static final String CHECK_GAME_MOVE_RESULT_GAME_ENDED = "3";
    public static final String CHECK_GAME_MOVE_RESULT_ENEMY_GIVE_UP = "4";

    public static final String PAGE_GIVE_UP = "sendgiveup.php";
    public static final int PAGE_GIVE_UP_MAX_RESPONSE_SIZE = 5;
    public static final String SEND_GIVEUP_PARAM_GAMEID = "g";
    public static final String SEND_GIVEUP_PARAM_PLAYER_INDEX = "p";

    public static final String PAGE_CANCEL_GAME = "cancelgame.php";
    public static final int PAGE_CANCEL_GAME_MAX_RESPONSE_SIZE = 5;
    public static final String CANCEL_GAME_PARAM_GAMEID = "g";
    
    public static final String PAGE_GAME_END = "gameend.php";
    public static final int PAGE_GAME_END_MAX_RESPONSE_SIZE = 5;
    public static final String GAME_END_PARAM_GAMEID = "g";
    public static final String GAME_END_PARAM_PLAYER_ID = "d";
    public static final String GAME_END_PARAM_WIN_PLAYER_INDEX = "p";
    
    public static final String PAGE_REGISTER_PUSH = "registerpush.php";
    public static final int PAGE_REGISTER_PUSH_MAX_RESPONSE_SIZE = 5;
    public static final String REG_PUSH_PARAM_PLAYER_ID = "p";
    public static final String REG_PUSH_PARAM_CHANNEL_URI = "c";
    /**
     * The paid-app flag uses "f" here but "e" on the login and server-info pages.
     */
    public static final String REG_PUSH_PARAM_PAIDAPP = "f";
    
    public static final String PAGE_INFO_MESSAGES = "infomessages.php";
    public static final int PAGE_INFO_MESSAGES_MAX_RESPONSE_SIZE = 2000;
    public static final String INFO_MESSAGES_PARAM_LAST_MESSAGE_NUM = "m";
    public static final String INFO_MESSAGES_RESULT_NO_DATA = "5";
    
    //standard results
    public static final String STD_RESULT_OK = "1";
    public static final String STD_RESULT_KO = "0";
    /**
     * These error codes count down from 999 and stay clear of the single-digit page codes.
     */
    public static final String ERROR_PARAMS_INCORRECT = "999";
    public static final String ERROR_DB_CONNECTION = "998";
    public static final String ERROR_DB_QUERY = "997";
    public static final String ERROR_GENERIC = "996";
    
    //for player creation
    public static final String WP_DEVICE_PREFIX = "WP";
    public static final String ANDROID_DEVICE_PREFIX = "AND.";
    
    //MySql error codes
    public static final String MYSQL_ERR_DUPLICATE = "1062";
    
    //game statuses
    public static final String GAME_STATUS_OPEN = "0";
    public static final String GAME_STATUS_READY = "1";
    public static final String GAME_STATUS_WAIT_P1_MOVE = "2";
    public static final String GAME_STATUS_WAIT_P2_MOVE = "3";
    
    //play times for sync mechanism
    public static final int TIME_START_GAME_SEC = 3;
    public static final int TIME_CHECK_GAME_MOVE_MS = 3000;
    /**
     * Polling every 4500 ms within the 90-second limit gives 90000 / 4500 = 20 checks before the
     * wait runs out.
     */
    public static final int TIME_CHECK_GAME_READY_MS = 4500;
    public static final int TIME_GAME_READY_MAX_WAIT_SEC = 90;//max 90 sec

    //levels of hero - used for balancing game length
    public static final int HERO_LEVEL_SHORT_GAME = 7;
    public static final int HERO_LEVEL_MEDIUM_GAME = 11;
    public static final int HERO_LEVEL_LONG_GAME = 15;
    
    //play times for AI and total players
    public static final String SEND_MOVE_TYPE_PLAY = "p"; //play card/hero power
    public static final String SEND_MOVE_TYPE_DISCARD = "d"; //discard card
    /**
     * An 8000 ms turn polled every 3000 ms (TIME_CHECK_GAME_MOVE_MS) allows checks at 3 s and 6 s,
     * so two full polls fit in one turn.
     */
    public static final int PLAYER_PLAY_TIME_MS = 8000;   //time for play/discard (8 sec.)
    /**
     * 60000 ms is 60 seconds, 7.5 times the 8-second limit for a human turn.
     */
    public static final int CPU_PLAY_TIME_MS = 60000; //max one minute for AI play
}
