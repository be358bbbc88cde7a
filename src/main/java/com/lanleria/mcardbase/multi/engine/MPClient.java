/*
 * Wraps every call the multiplayer game makes to its HTTP server, so callers get parsed result
 * objects through callback fields instead of handling requests themselves. Each public request
 * method starts an AsyncTask that builds a GET request with RestClient, fills query parameters
 * from MPContext, UpdateContext or MCContext plus a timestamp "x", parses the reply with the
 * matching parser and hands the result to its delegate in onPostExecute on the UI thread. Failures
 * never escape as exceptions; they come back as a result with HasError set and a fixed message.
 * CheckGameReady and CheckGameMove instead poll on a Timer that they share with StopCheckTimer,
 * through checkTimer and the checkStopped flag.
 */
package com.lanleria.mcardbase.multi.engine;

import android.os.AsyncTask;

import com.lanleria.common.common.RestClient;
import com.lanleria.mcardbase.common.MCContext;
import com.lanleria.mcardbase.multi.common.MPConsts;
import com.lanleria.mcardbase.multi.common.MPContext;
import com.lanleria.mcardbase.multi.entity.CheckGameMoveResult;
import com.lanleria.mcardbase.multi.entity.CheckGameReadyResult;
import com.lanleria.mcardbase.multi.entity.GameEndResult;
import com.lanleria.mcardbase.multi.entity.GameStatsResult;
import com.lanleria.mcardbase.multi.entity.GamesHistoryResult;
import com.lanleria.mcardbase.multi.entity.HighScoresResult;
import com.lanleria.mcardbase.multi.entity.InfoMessagesResult;
import com.lanleria.mcardbase.multi.entity.JoinGameResult;
import com.lanleria.mcardbase.multi.entity.LoginResult;
import com.lanleria.mcardbase.multi.entity.RegisterPushResult;
import com.lanleria.mcardbase.multi.entity.RegisterResult;
import com.lanleria.mcardbase.multi.entity.SendGiveUpResult;
import com.lanleria.mcardbase.multi.entity.SendMoveResult;
import com.lanleria.mcardbase.multi.entity.ServerInfoResult;
import com.lanleria.mcardbase.multi.entity.UpdatePlayerResult;
import com.lanleria.mcardbase.multi.parser.CheckGameMoveParser;
import com.lanleria.mcardbase.multi.parser.CheckGameReadyParser;
import com.lanleria.mcardbase.multi.parser.GameEndParser;
import com.lanleria.mcardbase.multi.parser.GameStatsParser;
import com.lanleria.mcardbase.multi.parser.GamesHistoryParser;
import com.lanleria.mcardbase.multi.parser.HighScoresParser;
import com.lanleria.mcardbase.multi.parser.InfoMessagesParser;
import com.lanleria.mcardbase.multi.parser.JoinGameParser;
import com.lanleria.mcardbase.multi.parser.LoginParser;
import com.lanleria.mcardbase.multi.parser.RegisterParser;
import com.lanleria.mcardbase.multi.parser.RegisterPushParser;
import com.lanleria.mcardbase.multi.parser.SendGiveUpParser;
import com.lanleria.mcardbase.multi.parser.SendMoveParser;
import com.lanleria.mcardbase.multi.parser.ServerInfoParser;
import com.lanleria.mcardbase.multi.parser.UpdatePlayerParser;
import com.lanleria.mcardbase.updates.UpdateContext;

import java.util.Timer;
import java.util.TimerTask;

public class MPClient {
    /**
     * Caps the total attempts in CancelGameTask and SendMoveTask. The counter is pre-incremented
     * after each failure and compared with <, so after the 10th failure ++retCount is 10, the test
     * fails and the loop stops: 10 attempts with 9 pauses between them, which is 4.5 s of sleeping
     * for cancel (500 ms) and 9 s for a move (1000 ms).
     */
    public static final int RETRY_COUNT = 10;
    /**
     * Callers assign these public delegate fields before starting a request. Most start methods
     * send nothing while their delegate is null, and onPostExecute checks again before calling it.
     * The two polling delegates, CheckGameMoveCompleted and CheckGameReadyCompleted, are called on
     * the Timer thread rather than the UI thread.
     */
    public CheckGameMoveCompletedDelegate CheckGameMoveCompleted;
    public CheckGameReadyCompletedDelegate CheckGameReadyCompleted;
    public CheckGameReadyOrCancelCompletedDelegate CheckGameReadyOrCancelCompleted;
    public GameEndCompletedDelegate GameEndCompleted;
    public GameStatsCompletedDelegate GameStatsCompleted;
    public GamesHistoryCompletedDelegate GamesHistoryCompleted;
    public HighScoresCompletedDelegate HighScoresCompleted;
    public InfoMessagesCompletedDelegate InfoMessagesCompleted;
    public JoinGameCompletedDelegate JoinGameCompleted;
    public LoginCompletedDelegate LoginCompleted;
    public RegisterCompletedDelegate RegisterCompleted;
    public RegisterPushCompletedDelegate RegisterPushCompleted;
    public SendMoveCompletedDelegate SendMoveCompleted;
    public ServerInfoCompletedDelegate ServerInfoCompleted;
    public UpdatePlayerCompletedDelegate UpdatePlayerCompleted;
    /**
     * Shared by the polling start methods, StopCheckTimer and the tick methods that run on the
     * Timer thread. While it is true, a tick skips its request, and a response that arrives after
     * the flag is set is neither parsed nor delivered.
     */
    private boolean checkStopped;
    /**
     * Holds only the most recently started poll. CheckGameReady and CheckGameMove both overwrite
     * it, so StopCheckTimer can cancel only the latest one. StopCheckTimer has to be called before
     * starting the other kind of poll.
     */
    private Timer checkTimer;

    public interface CheckGameMoveCompletedDelegate {
        void CheckGameMoveCompleted(CheckGameMoveResult checkGameMoveResult);
    }

    /**
     * Called repeatedly, once per poll tick, on the Timer thread. A handler that touches views
     * must post its work to the UI thread itself.
     */
    public interface CheckGameReadyCompletedDelegate {
        void CheckGameReadyCompleted(CheckGameReadyResult checkGameReadyResult);
    }

    /**
     * Receives the single reply from CheckGameReadyOrCancel, which onPostExecute delivers on the
     * UI thread. It is kept separate from the polling delegate, so both can be set at once.
     */
    public interface CheckGameReadyOrCancelCompletedDelegate {
        void CheckGameReadyOrCancelCompleted(CheckGameReadyResult checkGameReadyResult);
    }

    public interface GameEndCompletedDelegate {
        void GameEndCompleted(GameEndResult gameEndResult);
    }

    public interface GameStatsCompletedDelegate {
        void GameStatsCompleted(GameStatsResult gameStatsResult);
    }

    public interface GamesHistoryCompletedDelegate {
        void GamesHistoryCompleted(GamesHistoryResult gamesHistoryResult);
    }

    public interface HighScoresCompletedDelegate {
        void HighScoresCompleted(HighScoresResult highScoresResult);
    }

    public interface InfoMessagesCompletedDelegate {
        void InfoMessagesCompleted(InfoMessagesResult infoMessagesResult);
    }

    public interface JoinGameCompletedDelegate {
        void JoinGameCompleted(JoinGameResult joinGameResult);
    }

    public interface LoginCompletedDelegate {
        void LoginCompleted(LoginResult loginResult);
    }

    public interface RegisterCompletedDelegate {
        void RegisterCompleted(RegisterResult registerResult);
    }

    public interface RegisterPushCompletedDelegate {
        void RegisterPushCompleted(RegisterPushResult registerPushResult);
    }

    public interface SendMoveCompletedDelegate {
        void SendMoveCompleted(SendMoveResult sendMoveResult);
    }

    public interface ServerInfoCompletedDelegate {
        void ServerInfoCompleted(ServerInfoResult serverInfoResult);
    }

    public interface UpdatePlayerCompletedDelegate {
        void UpdatePlayerCompleted(UpdatePlayerResult updatePlayerResult);
    }

    /**
     * Runs one poll on the Timer thread. checkStopped is tested three times: before sending, after
     * the request returns and before delivery. A StopCheckTimer call that lands during the
     * blocking request therefore drops the reply. Unlike the AsyncTask requests, this one passes
     * 20000 as a second argument to Execute.
     */
    private void checkGameReady_TickTask(String checkUrl) {
        if (this.checkStopped) {
            return;
        }
        CheckGameReadyResult result = new CheckGameReadyResult();
        try {
            // checkUrl already carries "?g=...", so the timestamp is appended with "&". The
            // timestamp makes each tick's URL different from the last one.
            String url = checkUrl + "&x=" + System.currentTimeMillis();
            RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET, 20000);
            if (!this.checkStopped) {
                // When the flag was set mid-request, result stays the default object. The check at
                // 141 then keeps that object from being delivered.
                result = CheckGameReadyParser.ParseResult(client.getResponseAsString());
            }
        } catch (Exception e) {
            // An exception thrown by the request or by the parser leaves result as the default
            // object created above. That object is marked as an error and delivered like a normal
            // reply unless polling has been stopped.
            result.HasError = true;
            result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
        }
        if (!this.checkStopped) {
            this.CheckGameReadyCompleted.CheckGameReadyCompleted(result);
        }
    }

    /**
     * Works like checkGameReady_TickTask, with the same three checkStopped tests. It parses the
     * reply with CheckGameMoveParser and reports to CheckGameMoveCompleted on the Timer thread.
     */
    private void checkGameMove_TickTask(String checkUrl) {
        if (this.checkStopped) {
            return;
        }
        CheckGameMoveResult result = new CheckGameMoveResult();
        try {
            String url = checkUrl + "&x=" + System.currentTimeMillis();
            RestClient client = new RestClient(url);
            client.Execute(RestClient.RequestMethod.GET, 20000);
            if (!this.checkStopped) {
                result = CheckGameMoveParser.ParseResult(client.getResponseAsString());
            }
        } catch (Exception e) {
            result.HasError = true;
            result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
        }
        if (!this.checkStopped) {
            this.CheckGameMoveCompleted.CheckGameMoveCompleted(result);
        }
    }

    private class ServerInfoTask extends AsyncTask<Void, Void, ServerInfoResult> {
        private ServerInfoTask() {
        }

        @Override
        protected ServerInfoResult doInBackground(Void... params) {
            ServerInfoResult result = new ServerInfoResult();
            try {
                // This request uses a fixed absolute URL instead of MPContext.ServerAddress, so it
                // works before any server address is known.
                String url = "http://api.example/serverinfo.php";
                RestClient client = new RestClient(url);
                client.AddParam("d", MPContext.DeviceId);
                client.AddParam("a", MPContext.AppVersion);
                client.AddParam("o", MPContext.OsVersion);
                client.AddParam("u", String.valueOf(UpdateContext.UpdateVersion));
                // The "e" parameter is sent only in the paid build; in the free build it is left
                // out of the query entirely.
                if (MCContext.isPaidAppVersion) {
                    client.AddParam("e", "1");
                }
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                // The parser's object replaces the default one. If Execute or the parser throws,
                // the catch block marks and returns the default object instead.
                result = ServerInfoParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(ServerInfoResult result) {
            if (MPClient.this.ServerInfoCompleted != null) {
                MPClient.this.ServerInfoCompleted.ServerInfoCompleted(result);
            }
        }
    }

    /**
     * Sends nothing and reports nothing while ServerInfoCompleted is null.
     */
    public void ServerInfo() {
        if (this.ServerInfoCompleted != null) {
            new ServerInfoTask().execute();
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, LoginResult> {
        private LoginTask() {
        }

        @Override
        protected LoginResult doInBackground(Void... params) {
            LoginResult result = new LoginResult();
            try {
                // The URL is built from MPContext.ServerAddress, so that field has to be filled in
                // before Login is called. Otherwise the request goes to a bare relative name.
                String url = MPContext.ServerAddress + "gamelogin.php";
                RestClient client = new RestClient(url);
                client.AddParam("d", MPContext.DeviceId);
                client.AddParam("a", MPContext.AppVersion);
                client.AddParam("o", MPContext.OsVersion);
                client.AddParam("u", String.valueOf(UpdateContext.UpdateVersion));
                if (MCContext.isPaidAppVersion) {
                    client.AddParam("e", "1");
                }
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = LoginParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            if (MPClient.this.LoginCompleted != null) {
                MPClient.this.LoginCompleted.LoginCompleted(result);
            }
        }
    }

    public void Login() {
        if (this.LoginCompleted != null) {
            new LoginTask().execute();
        }
    }

    private class RegisterTask extends AsyncTask<String, Void, RegisterResult> {
        private RegisterTask() {
        }

        @Override
        protected RegisterResult doInBackground(String... params) {
            RegisterResult result = new RegisterResult();
            try {
                // Sends the device id together with the chosen name, which is params[0]. The OS
                // version goes under "t" here, while ServerInfo and Login send it under "o".
                String url = MPContext.ServerAddress + "createplayer.php";
                RestClient client = new RestClient(url);
                client.AddParam("d", MPContext.DeviceId);
                client.AddParam("n", params[0]);
                client.AddParam("t", MPContext.OsVersion);
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = RegisterParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(RegisterResult result) {
            if (MPClient.this.RegisterCompleted != null) {
                MPClient.this.RegisterCompleted.RegisterCompleted(result);
            }
        }
    }

    public void Register(String playerName) {
        if (this.RegisterCompleted != null) {
            // The player name is passed as the single varargs element that doInBackground reads as
            // params[0].
            new RegisterTask().execute(playerName);
        }
    }

    private class UpdatePlayerTask extends AsyncTask<String, Void, UpdatePlayerResult> {
        private UpdatePlayerTask() {
        }

        @Override
        protected UpdatePlayerResult doInBackground(String... params) {
            UpdatePlayerResult result = new UpdatePlayerResult();
            try {
                String url = MPContext.ServerAddress + "updateplayer.php";
                RestClient client = new RestClient(url);
                // params[0] is the player id and params[1] the new name, in the order UpdatePlayer
                // passes them to execute.
                client.AddParam("i", params[0]);
                client.AddParam("n", params[1]);
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = UpdatePlayerParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(UpdatePlayerResult result) {
            if (MPClient.this.UpdatePlayerCompleted != null) {
                MPClient.this.UpdatePlayerCompleted.UpdatePlayerCompleted(result);
            }
        }
    }

    public void UpdatePlayer(String playerId, String newPlayerName) {
        if (this.UpdatePlayerCompleted != null) {
            new UpdatePlayerTask().execute(playerId, newPlayerName);
        }
    }

    private class JoinGameTask extends AsyncTask<Void, Void, JoinGameResult> {
        private JoinGameTask() {
        }

        @Override
        protected JoinGameResult doInBackground(Void... params) {
            JoinGameResult result = new JoinGameResult();
            try {
                // Reads MyPlayerId, the hero index, deck size and hero level from MPContext, so
                // those fields must be set before JoinGame is called. Here "e" carries the update
                // version, unlike other requests where "e" is the paid flag "1".
                String url = MPContext.ServerAddress + "joingame.php";
                RestClient client = new RestClient(url);
                client.AddParam("p", MPContext.MyPlayerId);
                client.AddParam("v", MPContext.AppVersion);
                client.AddParam("h", String.valueOf(MPContext.MyHeroIndex));
                client.AddParam("d", String.valueOf(MPContext.MyDeckSize));
                client.AddParam("l", String.valueOf(MPContext.MyHeroLevel));
                client.AddParam("e", String.valueOf(UpdateContext.UpdateVersion));
                // The private key goes out as "r" only when it is non-null and non-empty;
                // otherwise the parameter is omitted.
                if (MPContext.MyPrivateKey != null && MPContext.MyPrivateKey.length() > 0) {
                    client.AddParam("r", MPContext.MyPrivateKey);
                }
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = JoinGameParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(JoinGameResult result) {
            if (MPClient.this.JoinGameCompleted != null) {
                MPClient.this.JoinGameCompleted.JoinGameCompleted(result);
            }
        }
    }

    public void JoinGame() {
        if (this.JoinGameCompleted != null) {
            new JoinGameTask().execute();
        }
    }

    private class CheckGameReadyOrCancelTask extends AsyncTask<Void, Void, CheckGameReadyResult> {
        private CheckGameReadyOrCancelTask() {
        }

        @Override
        protected CheckGameReadyResult doInBackground(Void... params) {
            CheckGameReadyResult result = new CheckGameReadyResult();
            try {
                // Calls the same endpoint the CheckGameReady poll uses, but once, with parameters
                // added through AddParam and an extra r=1. The reply is parsed with the same
                // CheckGameReadyParser and delivered on the UI thread.
                String url = MPContext.ServerAddress + "checkgame_ready.php";
                RestClient client = new RestClient(url);
                client.AddParam("g", MPContext.GameId);
                client.AddParam("r", "1");
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = CheckGameReadyParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(CheckGameReadyResult result) {
            if (MPClient.this.CheckGameReadyOrCancelCompleted != null) {
                MPClient.this.CheckGameReadyOrCancelCompleted.CheckGameReadyOrCancelCompleted(result);
            }
        }
    }

    public void CheckGameReadyOrCancel() {
        if (this.CheckGameReadyOrCancelCompleted != null) {
            new CheckGameReadyOrCancelTask().execute();
        }
    }

    /**
     * Fire-and-forget request with no result type and no delegate. It retries up to RETRY_COUNT
     * times with 500 ms pauses.
     */
    private class CancelGameTask extends AsyncTask<String, Void, Void> {
        private CancelGameTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Success only means Execute returned without throwing. The response body is never
            // read, so any reply the server sends counts as done.
            boolean success = false;
            int retCount = 0;
            while (!success) {
                try {
                    String url = MPContext.ServerAddress + "cancelgame.php";
                    RestClient client = new RestClient(url);
                    client.AddParam("g", params[0]);
                    client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                    client.Execute(RestClient.RequestMethod.GET);
                    success = true;
                } catch (Exception e) {
                }
                // Retry with a short pause until the request succeeds or the retry limit is reached
                if (!success && ++retCount < RETRY_COUNT) {
                    try {
                        // An interruption during the pause is swallowed and the loop simply tries
                        // again sooner.
                        Thread.sleep(500L);
                    } catch (Exception e2) {
                    }
                } else {
                    // Reached either after a successful attempt or once the counter reaches
                    // RETRY_COUNT. The while condition never ends the loop on its own.
                    return null;
                }
            }
            return null;
        }
    }

    public void CancelGame(String gameId) {
        // Takes the game id as an argument instead of reading MPContext.GameId. It runs whether or
        // not any delegate is set.
        new CancelGameTask().execute(gameId);
    }

    /**
     * Starts polling the ready endpoint. The first tick runs at once, thanks to the delay of 0,
     * and later ticks follow every TIME_CHECK_GAME_READY_MS. java.util.Timer runs the ticks one
     * after another on its single thread, so a slow request delays the next tick instead of
     * overlapping it.
     */
    public void CheckGameReady() {
        if (this.CheckGameReadyCompleted != null) {
            // StopCheckTimer leaves the flag true. Without this reset, every tick of the new timer
            // would return immediately.
            this.checkStopped = false;
            // The URL is fixed when polling starts. A later change to MPContext.GameId does not
            // affect this timer; it needs a stop and a restart.
            final String checkUrl = MPContext.ServerAddress + "checkgame_ready.php?g=" + MPContext.GameId;
            this.checkTimer = new Timer();
            this.checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MPClient.this.checkGameReady_TickTask(checkUrl);
                }
            }, 0L, MPConsts.TIME_CHECK_GAME_READY_MS);
        }
    }

    /**
     * Polls the move endpoint for the given player index, sent as "p". Reset, URL capture and
     * scheduling work as in CheckGameReady, with the period TIME_CHECK_GAME_MOVE_MS.
     */
    public void CheckGameMove(int playerIndex) {
        if (this.CheckGameMoveCompleted != null) {
            this.checkStopped = false;
            final String checkUrl = MPContext.ServerAddress + "checkgame_move.php?g=" + MPContext.GameId + "&p=" + playerIndex;
            this.checkTimer = new Timer();
            this.checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MPClient.this.checkGameMove_TickTask(checkUrl);
                }
            }, 0L, MPConsts.TIME_CHECK_GAME_MOVE_MS);
        }
    }

    /**
     * The flag is set before cancelling because Timer.cancel does not interrupt a tick that is
     * already running. That tick sees the flag and drops its reply. Calling this with no timer, or
     * twice in a row, only sets the flag and clears the field.
     */
    public void StopCheckTimer() {
        this.checkStopped = true;
        try {
            if (this.checkTimer != null) {
                this.checkTimer.cancel();
                // purge removes the cancelled tasks from the timer's queue. Any exception from
                // either call is ignored, and the finally block clears the reference in every
                // case.
                this.checkTimer.purge();
            }
        } catch (Exception e) {
        } finally {
            this.checkTimer = null;
        }
    }

    private class SendMoveTask extends AsyncTask<String, Void, SendMoveResult> {
        private SendMoveTask() {
        }

        @Override
        protected SendMoveResult doInBackground(String... params) {
            // result keeps the last parsed reply across attempts. It stays the default object only
            // if every attempt threw.
            SendMoveResult result = new SendMoveResult();
            boolean success = false;
            int retCount = 0;
            while (!success) {
                try {
                    String url = MPContext.ServerAddress + "sendmove.php";
                    RestClient client = new RestClient(url);
                    client.AddParam("g", MPContext.GameId);
                    client.AddParam("d", MPContext.MyPlayerId);
                    client.AddParam("p", String.valueOf(MPContext.MyPlayerIndex));
                    // params[0] is the card type, sent as "t", and params[1] is the card index,
                    // sent as "i". params[2] is "1" or "0" from SendMove and becomes "d" for a
                    // discard or "p" for anything else.
                    client.AddParam("i", params[1]);
                    client.AddParam("t", params[0]);
                    client.AddParam("m", "1".equals(params[2]) ? "d" : "p");
                    client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                    client.Execute(RestClient.RequestMethod.GET);
                    result = SendMoveParser.ParseResult(client.getResponseAsString());
                    // A reply the server parses with IsOk false counts as a failure and is
                    // retried, just like a network exception. For example, two rejected replies
                    // and then an accepted one means three attempts, two 1 s pauses and a break
                    // with success true.
                    success = result.IsOk;
                } catch (Exception e) {
                }
                // Retry with a pause until the server accepts the move or the retry limit is reached
                if (!success && ++retCount < RETRY_COUNT) {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e2) {
                    }
                } else {
                    break;
                }
            }
            // After every attempt has failed, HasError and the generic message are set on the last
            // parsed reply, or on the default object if no reply was parsed. Any ErrorMessage the
            // parser had set is overwritten.
            if (!success) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
            }
            return result;
        }

        @Override
        protected void onPostExecute(SendMoveResult result) {
            if (MPClient.this.SendMoveCompleted != null) {
                MPClient.this.SendMoveCompleted.SendMoveCompleted(result);
            }
        }
    }

    public void SendMove(int cardType, int cardIndex, boolean discardCard) {
        // The arguments are converted to strings in the order SendMoveTask reads them. No delegate
        // is required to start; SendMoveCompleted is checked only when the result is delivered.
        new SendMoveTask().execute(String.valueOf(cardType), String.valueOf(cardIndex), discardCard ? "1" : "0");
    }

    private class SendGiveUpTask extends AsyncTask<Void, Void, Void> {
        private SendGiveUpTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The task returns null on both paths and has no delegate, so callers learn nothing
            // about whether the give-up request succeeded. The parsed reply is not kept.
            SendGiveUpResult result = new SendGiveUpResult();
            try {
                String url = MPContext.ServerAddress + "sendgiveup.php";
                RestClient client = new RestClient(url);
                client.AddParam("g", MPContext.GameId);
                client.AddParam("p", String.valueOf(MPContext.MyPlayerIndex));
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                SendGiveUpParser.ParseResult(client.getResponseAsString());
                return null;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return null;
            }
        }
    }

    public void SendGiveUp() {
        new SendGiveUpTask().execute();
    }

    private class GameEndTask extends AsyncTask<String, Void, GameEndResult> {
        private GameEndTask() {
        }

        @Override
        protected GameEndResult doInBackground(String... params) {
            GameEndResult result = new GameEndResult();
            try {
                String url = MPContext.ServerAddress + "gameend.php";
                RestClient client = new RestClient(url);
                client.AddParam("g", MPContext.GameId);
                client.AddParam("d", MPContext.MyPlayerId);
                // params[0] is the winner's index, sent as "p". "d" identifies this player through
                // MyPlayerId.
                client.AddParam("p", params[0]);
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = GameEndParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(GameEndResult result) {
            if (MPClient.this.GameEndCompleted != null) {
                MPClient.this.GameEndCompleted.GameEndCompleted(result);
            }
        }
    }

    public void GameEnd(int winPlayerIndex) {
        // Starts the request even when GameEndCompleted is null; in that case the result is simply
        // not delivered.
        new GameEndTask().execute(String.valueOf(winPlayerIndex));
    }

    private class GameStatsTask extends AsyncTask<Void, Void, GameStatsResult> {
        private GameStatsTask() {
        }

        @Override
        protected GameStatsResult doInBackground(Void... params) {
            GameStatsResult result = new GameStatsResult();
            try {
                String url = MPContext.ServerAddress + "gamestats.php";
                RestClient client = new RestClient(url);
                // IsPlayer1 picks which stored id is this player and which is the opponent. For
                // example, when it is true, "p" gets PlayerId1 and "o" gets PlayerId2; when it is
                // false, they are swapped.
                client.AddParam("p", MPContext.IsPlayer1() ? MPContext.PlayerId1 : MPContext.PlayerId2);
                client.AddParam("o", MPContext.IsPlayer1() ? MPContext.PlayerId2 : MPContext.PlayerId1);
                client.AddParam("g", MPContext.GameId);
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = GameStatsParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(GameStatsResult result) {
            if (MPClient.this.GameStatsCompleted != null) {
                MPClient.this.GameStatsCompleted.GameStatsCompleted(result);
            }
        }
    }

    public void GetGameStats() {
        if (this.GameStatsCompleted != null) {
            new GameStatsTask().execute();
        }
    }

    private class HighScoresTask extends AsyncTask<Void, Void, HighScoresResult> {
        private HighScoresTask() {
        }

        @Override
        protected HighScoresResult doInBackground(Void... params) {
            HighScoresResult result = new HighScoresResult();
            try {
                String url = MPContext.ServerAddress + "highscores.php";
                RestClient client = new RestClient(url);
                // Looks up the scores for MyPlayerId, so that field has to be set before
                // GetHighScores is called.
                client.AddParam("p", MPContext.MyPlayerId);
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = HighScoresParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(HighScoresResult result) {
            if (MPClient.this.HighScoresCompleted != null) {
                MPClient.this.HighScoresCompleted.HighScoresCompleted(result);
            }
        }
    }

    public void GetHighScores() {
        if (this.HighScoresCompleted != null) {
            new HighScoresTask().execute();
        }
    }

    private class GamesHistoryTask extends AsyncTask<Void, Void, GamesHistoryResult> {
        private GamesHistoryTask() {
        }

        @Override
        protected GamesHistoryResult doInBackground(Void... params) {
            GamesHistoryResult result = new GamesHistoryResult();
            try {
                String url = MPContext.ServerAddress + "gameshistory.php";
                RestClient client = new RestClient(url);
                // Requests the history for MyPlayerId. The reply is parsed by GamesHistoryParser
                // and delivered to GamesHistoryCompleted on the UI thread.
                client.AddParam("p", MPContext.MyPlayerId);
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = GamesHistoryParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(GamesHistoryResult result) {
            if (MPClient.this.GamesHistoryCompleted != null) {
                MPClient.this.GamesHistoryCompleted.GamesHistoryCompleted(result);
            }
        }
    }

    public void GetGamesHistory() {
        if (this.GamesHistoryCompleted != null) {
            new GamesHistoryTask().execute();
        }
    }

    private class InfoMessagesTask extends AsyncTask<Integer, Void, InfoMessagesResult> {
        private InfoMessagesTask() {
        }

        @Override
        protected InfoMessagesResult doInBackground(Integer... params) {
            InfoMessagesResult result = new InfoMessagesResult();
            try {
                String url = MPContext.ServerAddress + "infomessages.php";
                RestClient client = new RestClient(url);
                // params[0] is the boxed lastMessageNum passed by GetInfoMessages, sent as "m".
                client.AddParam("m", String.valueOf(params[0]));
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = InfoMessagesParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(InfoMessagesResult result) {
            if (MPClient.this.InfoMessagesCompleted != null) {
                MPClient.this.InfoMessagesCompleted.InfoMessagesCompleted(result);
            }
        }
    }

    public void GetInfoMessages(int lastMessageNum) {
        if (this.InfoMessagesCompleted != null) {
            // The int argument is autoboxed to the Integer that the task's varargs parameter
            // expects.
            new InfoMessagesTask().execute(lastMessageNum);
        }
    }

    private class RegisterPushTask extends AsyncTask<String, Void, RegisterPushResult> {
        private RegisterPushTask() {
        }

        @Override
        protected RegisterPushResult doInBackground(String... params) {
            RegisterPushResult result = new RegisterPushResult();
            try {
                String url = MPContext.ServerAddress + "registerpush.php";
                RestClient client = new RestClient(url);
                client.AddParam("p", MPContext.MyPlayerId);
                // params[0] is the channelUri given to RegisterPush, sent as "c" together with
                // MyPlayerId. The paid-build flag "e" is added the same way as in ServerInfo and
                // Login.
                client.AddParam("c", params[0]);
                if (MCContext.isPaidAppVersion) {
                    client.AddParam("e", "1");
                }
                client.AddParam("x", String.valueOf(System.currentTimeMillis()));
                client.Execute(RestClient.RequestMethod.GET);
                result = RegisterPushParser.ParseResult(client.getResponseAsString());
                return result;
            } catch (Exception e) {
                result.HasError = true;
                result.ErrorMessage = "There has been a problem communicating with the server. Check your internet connection.";
                return result;
            }
        }

        @Override
        protected void onPostExecute(RegisterPushResult result) {
            if (MPClient.this.RegisterPushCompleted != null) {
                MPClient.this.RegisterPushCompleted.RegisterPushCompleted(result);
            }
        }
    }

    public void RegisterPush(String channelUri) {
        if (this.RegisterPushCompleted != null) {
            new RegisterPushTask().execute(channelUri);
        }
    }
}
