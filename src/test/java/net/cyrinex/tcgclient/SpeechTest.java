package net.cyrinex.tcgclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpeechTest extends GameTestCase {

    @Test
    public void spokenWordsReachTheEngine() throws Exception {
        startGame();
        TcgMainActivity.StartSpeech();
        // Two words give two results, "open" not last and " pack" last; the engine should get the
        // joined text with the last.
        TcgMainActivity.speechRecognizer.say("open", " pack");
        TcgMainActivity.StopSpeech();
        String log = awaitEngine("GameLib.onSpeechResult(open pack, true)");
        assertTrue(log.contains("GameLib.onSpeechBegin()\nGameLib.onSpeechVolumeChanged(0)\nGameLib.onSpeechEnd()\n"
                + "GameLib.onSpeechResult(open, false)\n"));
    }

    @Test
    public void cancelledSpeechGivesNoResult() throws Exception {
        startGame();
        TcgMainActivity.StartSpeech();
        TcgMainActivity.speechRecognizer.say("open");
        TcgMainActivity.CancelSpeech();
        TcgMainActivity.StopSpeech();
        // No result arrives to wait for, so only a drained GL queue makes its absence meaningful.
        String log = drainGlThread();
        assertTrue(log.contains("GameLib.onSpeechBegin()"));
        assertFalse(log.contains("GameLib.onSpeechResult("));
    }
}
