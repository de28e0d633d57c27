/*
 * Runs a spinning-wheel game screen: a tap rotates the wheel image to a random angle, and the
 * final angle is mapped to one of sixteen sectors to pick a limb label and a color, which are
 * shown and spoken. When the animation ends, a MediaPlayer voices the limb, and its completion
 * callback voices the color through a SoundPool. With the repeat switch on, that callback then
 * starts a countdown that calls Spin again, looping until the switch is turned off or the activity
 * pauses. The fields degree, sound, autoplay and timer carry state between these callbacks.
 */
package fenritra.twisterwheel;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private SoundPool mSP;
    private MediaPlayer mp;
    private CountDownTimer timer;
    /**
     * The button is hidden while a spin or countdown runs and shown again when the player may
     * spin.
     */
    private ImageView spinner, button;
    private Random random;
    private int old_degree = 0;
    /**
     * Absolute end angle of the last animation, often above 360; only its remainder modulo 360 is
     * the visible wheel position.
     */
    private int degree = 0;
    private Switch switchButtonRepeat;
    private Switch switchButtonSound;

    private TextView footorhandTV, colorTV;
    /**
     * Half of one 22.5-degree sector, so sixteen sectors fill 360 degrees.
     */
    public static final float HALF_SECTOR_DEGREES = 11.25f;
    private String[] footsandhands, colors, colorvalues;

    private int timerstarttime = 8;
    private boolean autoplay = false;
    /**
     * Shared volume for the limb voice and the color clip, set to 1 or 0 by the sound switch.
     */
    private float sound = 1.0f; // Default volume
    /**
     * Sound IDs stay -1 until onCreate loads the clips.
     */
    private int mSpinningID = -1;
    private int mRedID = -1;
    private int mYellowID = -1;
    private int mBlueID = -1;
    private int mGreenID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the display awake while this window is shown, so the screen does not sleep during
        // a countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        switchButtonRepeat = findViewById(R.id.switchButtonRepeat);
        switchButtonSound = findViewById(R.id.switchButtonSound);

        // SoundPool.Builder exists only from API 21; older devices use the constructor with the
        // same five-stream limit on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mSP = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(audioAttrib)
                    .build();

        } else
            mSP = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        // The IDs returned by load are the handles later passed to play.
        mSpinningID = mSP.load(this, R.raw.spinning_effect420, 0);
        mRedID = mSP.load(this, R.raw.red, 0);
        mYellowID = mSP.load(this, R.raw.yellow, 0);
        mBlueID = mSP.load(this, R.raw.blue, 0);
        mGreenID = mSP.load(this, R.raw.green, 0);

        spinner = findViewById(R.id.spinner);

        footsandhands = getResources().getStringArray(R.array.footsandhands);
        colors = getResources().getStringArray(R.array.colorvalue);
        colorvalues = getResources().getStringArray(R.array.colorvalue2);

        random = new Random();

        footorhandTV = findViewById(R.id.footorhand);
        colorTV = findViewById(R.id.color);

        // Results stay hidden until the first spin has ended.
        colorTV.setVisibility(View.INVISIBLE);
        footorhandTV.setVisibility(View.INVISIBLE);

        button = findViewById(R.id.button_spinner);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spin();
            }
        });

        // Checking only enables autoplay and lets the player pick a countdown length; the first
        // timed spin starts after the next spin's sounds finish.
        switchButtonRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean bChecked) {
                if (bChecked) {
                    autoplay = true;
                    timerSelectorDialog();
                } else {
                    autoplay = false;
                    // A running countdown is stopped, and the button it hid comes back.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Set before the listener is attached, so this does not fire it and sound keeps its
        // default of 1.0.
        switchButtonSound.setChecked(true); // Sound is on by default
        switchButtonSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean bChecked) {
                if (bChecked) {
                    sound = 1.0f;
                } else {
                    sound = 0.0f;
                }
            }
        });
    }

    public void Spin() {

        // The previous animation's fill-after keeps the wheel at its end angle, so starting from
        // that angle modulo 360 avoids a visible jump.
        old_degree = degree % 360;
        // The target lies in 480..1559 degrees, so the wheel always turns more than once before
        // stopping.
        degree = random.nextInt(1080) + 480; // Wheel circle quantity
        RotateAnimation rotate = new RotateAnimation(old_degree, degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4200); // Rotation wheel time
        rotate.setFillAfter(true);

        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The spin clip plays at a fixed volume of 1 whatever the sound switch says.
                mSP.play(mSpinningID, 1, 1, 0, 0, 1);
                button.setVisibility(View.INVISIBLE);
                footorhandTV.setVisibility(View.INVISIBLE);
                colorTV.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The final angle is mirrored as 360 minus its remainder, giving a value in
                // 1..360; for degree 1000 the remainder is 280, so sector lookups get 80.
                footorhandTV.setText(getResultOfFootorhand(360 - (degree % 360)));
                colorTV.setText(getResultOfcolor(360 - (degree % 360)));
                int colorIndex = -1;
                String sColor = getResultOfcolor(360 - (degree % 360));

                for (int x = 0; x < colors.length; x++) {
                    if (colors[x].equals(sColor)) {
                        colorIndex = x;
                        break;
                    } else
                        colorIndex = -1;
                }
                // Folds later array positions onto the first four, so index 6 becomes 2; the
                // result indexes colorvalues for the text color.
                if (colorIndex > 3) colorIndex = colorIndex % 4;

                // The limb voice is chosen by matching the label against array entries 0, 4, 8 and
                // 12.
                if (getResultOfFootorhand(360 - (degree % 360)).equals(footsandhands[0]))
                    mp = MediaPlayer.create(MainActivity.this, R.raw.right_hand);
                else if (getResultOfFootorhand(360 - (degree % 360)).equals(footsandhands[4]))
                    mp = MediaPlayer.create(MainActivity.this, R.raw.right_foot);
                else if (getResultOfFootorhand(360 - (degree % 360)).equals(footsandhands[8]))
                    mp = MediaPlayer.create(MainActivity.this, R.raw.left_foot);
                else if (getResultOfFootorhand(360 - (degree % 360)).equals(footsandhands[12]))
                    mp = MediaPlayer.create(MainActivity.this, R.raw.left_hand);

                // The color clip waits for the limb voice to finish, so the two announcements
                // never overlap.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        if (getResultOfcolor(360 - (degree % 360)).equals(colors[0])) {
                            mSP.play(mRedID, sound, sound, 0, 0, 1);
                        } else if (getResultOfcolor(360 - (degree % 360)).equals(colors[1])) {
                            mSP.play(mYellowID, sound, sound, 0, 0, 1);
                        } else if (getResultOfcolor(360 - (degree % 360)).equals(colors[2])) {
                            mSP.play(mGreenID, sound, sound, 0, 0, 1);
                        } else if (getResultOfcolor(360 - (degree % 360)).equals(colors[3])) {
                            mSP.play(mBlueID, sound, sound, 0, 0, 1);
                        }
                        // Autoplay starts the countdown instead of showing the button; the player
                        // is released afterwards because each spin creates a new one.
                        if (autoplay) timedSpin();
                        else
                            button.setVisibility(View.VISIBLE);
                        mp.reset();
                        mp.release();
                    }
                });
                mp.setVolume(sound, sound);
                mp.start();
                colorTV.setTextColor(Color.parseColor(colorvalues[colorIndex]));
                footorhandTV.setVisibility(View.VISIBLE);
                colorTV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        spinner.startAnimation(rotate);
    }

    /**
     * Sector i covers [11.25 + 22.5·i, 33.75 + 22.5·i); for 80 the loop matches only i = 3, which
     * spans 78.75..101.25. Values that match no sector return an empty string.
     */
    private String getResultOfFootorhand(int degrees) {
        String text = "";

        float sectorStart = 1 * HALF_SECTOR_DEGREES;
        float sectorEnd = 3 * HALF_SECTOR_DEGREES;

        for (int i = 0; i < 16; i++) {
            if (degrees >= sectorStart && degrees < sectorEnd) {
                text = footsandhands[i];
            }
            sectorStart = sectorStart + (2 * HALF_SECTOR_DEGREES);
            sectorEnd = sectorEnd + (2 * HALF_SECTOR_DEGREES);
        }
        // The sector straddling zero, from 348.75 up to 11.25, wraps around, so it is checked
        // separately and mapped to the last array entry.
        if (degrees >= 348.75f && degrees < 360 || degrees >= 0 && degrees < HALF_SECTOR_DEGREES) {
            text = footsandhands[(footsandhands.length - 1)];

        }
        return text;
    }

    /**
     * Same sector arithmetic as the limb lookup, applied to the color array, so both results come
     * from one angle.
     */
    private String getResultOfcolor(int degrees) {
        String text = "";

        float sectorStart = 1 * HALF_SECTOR_DEGREES;
        float sectorEnd = 3 * HALF_SECTOR_DEGREES;

        for (int i = 0; i < 16; i++) {
            if (degrees >= sectorStart && degrees < sectorEnd) {
                text = colors[i];
            }
            sectorStart = sectorStart + (2 * HALF_SECTOR_DEGREES);
            sectorEnd = sectorEnd + (2 * HALF_SECTOR_DEGREES);
        }
        if (degrees >= 348.75f && degrees < 360 || degrees >= 0 && degrees < HALF_SECTOR_DEGREES) {
            text = colors[(colors.length - 1)];

        }
        return text;
    }

    public void timedSpin() {

        // The countdown lasts timerstarttime seconds with one tick per second; the default of 8
        // gives 8000 ms.
        timer = new CountDownTimer((timerstarttime * 1000), 1000) {
            int secondsLeft = timerstarttime;

            public void onTick(long millisUntilFinished) {
                // Each tick replaces the color text with the seconds remaining, counting down from
                // the chosen length.
                secondsLeft--;
                colorTV.setText(String.valueOf(secondsLeft));
            }

            public void onFinish() {
                // Clearing the reference first means turning the switch off later does not try to
                // cancel a finished countdown or re-show the button mid-spin.
                timer = null;
                Spin();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always stops the repeat loop; the player must turn it on again on
        // return.
        autoplay = false;
        // Unchecking also fires the switch listener, which clears autoplay as well and stops a
        // running countdown.
        switchButtonRepeat.setChecked(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded clips when the activity is destroyed.
        mSP.release();
    }

    /**
     * The chosen length only affects countdowns started afterwards; closing the dialog without a
     * choice keeps the previous length.
     */
    private void timerSelectorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.timer_text);
        builder.setItems(R.array.timer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // List positions 0 to 3 map to 6, 8, 11 and 16 seconds.
                switch (which) {
                    case 0:
                        timerstarttime = 6;
                        break;
                    case 1:
                        timerstarttime = 8;
                        break;
                    case 2:
                        timerstarttime = 11;
                        break;
                    case 3:
                        timerstarttime = 16;
                        break;
                }
            }
        });
        builder.show();
    }

}
