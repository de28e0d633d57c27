/*
 * Drives MainActivity under Robolectric to check the spinner's result, its sounds, the repeat
 * countdown and the reading of angles into sectors. Before each test, launch registers media info
 * for the four limb clips so that the shadow players can prepare them, and records every player
 * that gets created. A test then fixes the spin through the activity's random field and moves the
 * main looper's clock forward so that the turn, the limb clip and the colour sound run in order.
 * Private fields and methods of the activity are reached through ReflectionHelpers by name.
 */
package fenritra.twisterwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Length given to each limb clip; tests idle longer than this so that the clip's completion
     * fires and the colour sound follows.
     */
    private static final int CLIP_MS = 600;
    /**
     * Players in order of creation, so index 0 belongs to the first spin and index 1 to the
     * second.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The device's part: the limb clips can be played.
        for (int clip : new int[] {R.raw.right_hand, R.raw.right_foot, R.raw.left_foot, R.raw.left_hand}) {
            // ShadowMediaPlayer looks up media info by data source, so each clip is keyed by its
            // resource URI built from the package name and the raw id.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://fenritra.twisterwheel/" + clip),
                    new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        }
        // Registered before setup so that no player created during or after launch is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsWithResultHiddenSoundOnAndRepeatOff() {
        assertEquals(View.INVISIBLE, view(R.id.footorhand).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.color).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.button_spinner).getVisibility());
        assertTrue(((Switch) view(R.id.switchButtonSound)).isChecked());
        assertFalse(((Switch) view(R.id.switchButtonRepeat)).isChecked());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void spinShowsAndSpeaksTheSectorWhereTheWheelStopped() {
        // The stub makes nextInt return 495 - 480 = 15.
        spinTo(495); // 360 - 135 = 225 degrees: sector 9
        idle(100); // the host plays the whole turn, frame by frame, moving its clock on
        assertTrue(view(R.id.spinner).getAnimation().hasEnded());
        assertEquals(View.INVISIBLE, view(R.id.button_spinner).getVisibility());
        assertEquals("Left foot", text(R.id.footorhand).getText().toString());
        assertEquals("Yellow", text(R.id.color).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.color).getVisibility());
        assertEquals(Color.parseColor("#B58B00"), text(R.id.color).getCurrentTextColor());
        // The colour sound waits for this clip, so right after the turn only the clip is playing
        // and no yellow playback exists yet.
        assertEquals(R.raw.left_foot, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(sounds().getResourcePlaybacks(R.raw.yellow).isEmpty());
        // Once past the clip's 600 ms, yellow has played exactly once and the spin button is shown
        // again.
        idle(CLIP_MS + 100);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.yellow).size());
        assertEquals(View.VISIBLE, view(R.id.button_spinner).getVisibility());
    }

    @Test
    public void soundSwitchMutesTheClipsButNotTheSpinningEffect() {
        // The switch starts checked, so this click turns sound off.
        view(R.id.switchButtonSound).performClick();
        spinAndFinish(500); // 220 degrees: sector 9, yellow
        // Muting sets the clip and the colour sound to volume 0, while the spinning effect stays
        // at 1.
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
        assertEquals(0f, sounds().getResourcePlaybacks(R.raw.yellow).get(0).leftVolume, 0f);
        assertEquals(1f, sounds().getResourcePlaybacks(R.raw.spinning_effect420).get(0).leftVolume, 0f);

        view(R.id.switchButtonSound).performClick();
        spinAndFinish(500);
        assertEquals(1f, players.get(1).getLeftVolume(), 0f);
        assertEquals(1f, sounds().getResourcePlaybacks(R.raw.yellow).get(1).leftVolume, 0f);
    }

    @Test
    public void repeatCountsTheChosenSecondsDownAndSpinsAgain() {
        // Checking repeat opens a question with four choices of seconds.
        view(R.id.switchButtonRepeat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0); // 6 seconds
        spinAndFinish(500);
        // The countdown shown in the colour view starts one below the chosen seconds: 6 shows "5",
        // and the default 8 shows "7".
        assertEquals("5", text(R.id.color).getText().toString());
        idle(1000);
        assertEquals("4", text(R.id.color).getText().toString());
        Animation first = view(R.id.spinner).getAnimation();
        // After 6000 ms in all, the countdown has run out: a new animation replaces the first, a
        // second clip player exists and the button is hidden during the spin.
        idle(5000);
        assertNotSame(first, view(R.id.spinner).getAnimation());
        assertEquals(2, players.size());
        assertEquals(View.INVISIBLE, view(R.id.button_spinner).getVisibility());
    }

    @Test
    public void dismissingTheQuestionKeepsEightSeconds() {
        view(R.id.switchButtonRepeat).performClick();
        // Cancelling picks nothing, so the default of 8 seconds stays.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        spinAndFinish(500);
        assertEquals("7", text(R.id.color).getText().toString());
    }

    @Test
    public void leavingTheAppSwitchesRepeatOff() {
        view(R.id.switchButtonRepeat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A pause turns repeat off, so the next spin shows its colour instead of a count.
        controller.pause().resume();
        assertFalse(((Switch) view(R.id.switchButtonRepeat)).isChecked());
        spinAndFinish(500);
        assertEquals("Yellow", text(R.id.color).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.button_spinner).getVisibility());
    }

    @Test
    public void anglesAtTheSectorEdgesReadTheirSector() {
        // angle read by the pointer, label, colour
        Object[][] table = {
            {360, "Left hand", "Blue"}, {1, "Left hand", "Blue"}, {11, "Left hand", "Blue"},
            {12, "Right hand", "Red"}, {33, "Right hand", "Red"}, {34, "Right hand", "Yellow"},
            {101, "Right hand", "Blue"}, {102, "Right foot", "Red"},
            {348, "Left hand", "Green"}, {349, "Left hand", "Blue"},
        };
        for (Object[] row : table) {
            // The int class parameter lets the private method taking an int be found by
            // reflection; rows pair neighbouring angles such as 11 and 12 or 33 and 34 so that
            // each sector edge is checked from both sides.
            ClassParameter<Integer> angle = ClassParameter.from(int.class, (Integer) row[0]);
            assertEquals("label at " + row[0], row[1], ReflectionHelpers.callInstanceMethod(activity, "getResultOfFootorhand", angle));
            assertEquals("colour at " + row[0], row[2], ReflectionHelpers.callInstanceMethod(activity, "getResultOfcolor", angle));
        }
    }

    /** Taps the spin button with the wheel set to stop after turning by the given degrees. */
    private void spinTo(int degree) {
        // Returns degree - 480 whatever the bound, so 500 gives 20.
        ReflectionHelpers.setField(activity, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return degree - 480;
            }
        });
        view(R.id.button_spinner).performClick();
    }

    private void spinAndFinish(int degree) {
        spinTo(degree);
        // 100 ms of looper time is enough for the whole turn, as the first spin test shows.
        idle(100); // the turn
        idle(CLIP_MS + 100); // the limb clip, then the colour sound
    }

    private static void idle(long millis) {
        // Moves the main looper's clock on by the given time and runs every task that falls due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private ShadowSoundPool sounds() {
        // The activity's SoundPool is held in its private field mSP; the shadow records each
        // playback with its volume.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSP"));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * findViewById returns its generic type, so this helper and view share one call and differ
     * only in the type they return.
     */
    private TextView text(int id) {
        return activity.findViewById(id);
    }
}
