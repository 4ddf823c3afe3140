/*
 * Shows a full-screen viewer for a list of image file paths passed in the launching intent,
 * starting at a given position, with a thumbnail Gallery in a top popup and an ImageZoomView
 * underneath. A bottom popup of six buttons rotates left or right, zooms out or in, starts a
 * looping slideshow, or sends the current picture to RemotePlayer; a shake does the same send.
 * Gallery selections are debounced on a background thread and then loaded on the main thread. The
 * field path holds the picture most recently put on screen, and push2tv2play sends it. The popups
 * are static fields, so the static helpers and myHandler can hide them after TIME ms; each button
 * press cancels and re-arms that timer.
 */
package tcl.smart.share.browse.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralsadex.multiscreen.interactive.improve.ShakeDetector;
import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.nscreen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tcl.smart.share.browse.RemotePlayer;
import tcl.smart.share.browse.tip_for_shake;

public class PictureShowActivity extends Activity implements AdapterView.OnItemSelectedListener {
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private ZoomState mZoomState = null;
    private SimpleZoomListener mZoomListener = null;
    private String path = new String();
    /**
     * Starts at -1 so the first debounced selection never matches it and its picture is loaded.
     */
    private int showingindex = -1;
    /**
     * Latest gallery position, written on the UI thread by onItemSelected and read by each
     * debounce thread after its sleep.
     */
    private int toShowIndex = 0;
    private boolean flage = false;
    private LinearLayout gview = null;
    private ImageButton btn1 = null;
    private ImageButton btn2 = null;
    private ImageButton btn3 = null;
    private ImageButton btn4 = null;
    private ImageButton btn5 = null;
    private ImageButton btn6 = null;
    private LinearLayout layer1 = null;
    private LinearLayout layer2 = null;
    private LinearLayout layer3 = null;
    private LinearLayout layer4 = null;
    private LinearLayout layer5 = null;
    private LinearLayout layer6 = null;
    private int downX, upX;
    private ShakeDetector.OnShakeListener shake_listener = null;
    public static int angle = 0;
    public static Matrix mMatrix= new Matrix();
    /**
     * Filled once by getScreenSize; getBitmap compares them to decide whether to sample by image
     * height (portrait) or by width (landscape).
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * Pixel sizes derived from dp values in getScreenSize and applied to the popups and the
     * gallery cells.
     */
    private static int controlHeight = 0;
    private static int controlWidth = 0;
    private static int galleryHeight = 0;

    private static int scaleImageHeight = 0;
    private static int scaleImageWidth = 0;
    public static View controlView = null;

    public static PopupWindow controler = null;
    public static View galleryView = null;
    public static PopupWindow galleryWindow = null;
    public static ImageZoomView mZoomView = null;
    public static Gallery gallery = null;
    /**
     * Set only by hideController and showController, and only when a window is actually dismissed
     * or shown.
     */
    public static boolean isControllerShow = true;
    public static boolean isGalleryShow = true;
    /**
     * Assigned first thing in onCreate; ImageAdapter.getView relies on it for dp-to-pixel
     * conversion of its padding.
     */
    public static Context pictureContext = null;

    /**
     * The only message code myHandler acts on; it is queued and removed by what value, so all
     * pending auto-hides are cancelled together.
     */
    private static final int HIDE_CONTROLER = 1;

    /**
     * Delay in milliseconds between the last interaction and the automatic hiding of both popups.
     */
    private static final int TIME = 4868;

    private static final int TIME_OUT_DISPALY = 300;

    private Bitmap bmp;
    /**
     * File paths from the "list" intent extra; the gallery, the slideshow index and path all index
     * into this one list.
     */
    static ArrayList<String> lis;
    /**
     * Size of lis, read once in onCreate, used as the wrap-around bound of the slideshow.
     */
    private int lenght;
    /**
     * Parsed from the string extra "position"; Integer.parseInt throws NumberFormatException if
     * that extra is missing or not a number, ending onCreate.
     */
    private int baseposition;
    /**
     * Last position delivered by onItemSelected; the slideshow button starts from here.
     */
    private int currentposition;
    private ContentResolver cr;

    private Handler hdle = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 200:

                return;

            default:
                 break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Main-thread handler that runs the slideshow Runnable; it is also given to SimpleZoomListener
     * so the same callbacks can be posted or removed from the touch code.
     */
    Handler handlerview = new Handler();


    /**
     * Next slideshow position, seeded from currentposition when the play button is pressed.
     */
    int index;

    /**
     * Slideshow step: shows lis[index] and makes it the current path, then advances and wraps to 0
     * at lenght, and schedules itself again every 1500 ms until removed from handlerview.
     */
    Runnable update = new Runnable() {


        public void run() {
            path = getCurrentPath(index);
            // A sampled decode from getBitmap is set first, then ImageManager.setfalse and
            // ImageManager.getImage for the same path supply the image that replaces it.
            mZoomView.setImage(getBitmap(lis.get(index)));
            ImageManager.setfalse(lis.get(index));
            mZoomView.setImage(ImageManager.getImage(lis.get(index)));

            // Each new picture starts centered, unzoomed and unrotated instead of inheriting the
            // previous picture's transform.
            resetPicState();


            index++;
            // With three paths, showing index 2 makes index 3, which wraps to 0, so the show
            // loops.
            if(index >= lenght){
                index=0;
            }
            // Reposting keeps the loop alive; the play button and onDestroy stop it by removing
            // update from handlerview.
            handlerview.postDelayed(update, 1500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the adapter is attached, since getView reads it.
        pictureContext = this;

        cr = this.getContentResolver();
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.picture_ctrl);
        // Opens the tip_for_shake screen on top of this one at start, with request code 0.
        startActivityForResult(new Intent(this, tip_for_shake.class), 0);
        // Runs once, the first time the main queue goes idle after onCreate, when the popups below
        // exist and the anchor view can be attached; returning false removes the handler. Each
        // popup is sized here with update: controls full width by 55dp, gallery full width by
        // 80dp.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                if ((controler != null) && mZoomView.isShown()) {
                    controler.showAtLocation(mZoomView, Gravity.BOTTOM, 0, 0);
                    controler.update(0, 0, controlWidth, controlHeight);
                }
                if ((galleryWindow != null) && mZoomView.isShown()) {
                    galleryWindow.showAtLocation(mZoomView, Gravity.TOP, 0, 0);
                    galleryWindow.update(0, 0, screenWidth, galleryHeight);
                }
                return false;
            }
        });

        Intent intent = this.getIntent();

        // The list extra is required; without it lis is null and the size call below fails.
        lis = intent.getStringArrayListExtra("list");
        baseposition = Integer.parseInt(intent.getStringExtra("position"));
        lenght = lis.size();
        // Must run before the gallery is given its adapter, because getView uses the thumbnail
        // sizes computed here.
        getScreenSize();

        galleryView = getLayoutInflater().inflate(R.layout.picturegallery, null);
        // Created without a size; the idle handler above gives it one when it is first shown.
        galleryWindow = new PopupWindow(galleryView);
        galleryWindow.setAnimationStyle(R.style.PopupAnimation2);

        gview = (LinearLayout) findViewById(R.id.galleryview);
        gallery = (Gallery) galleryView.findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // Selecting the start position fires onItemSelected, which loads the first picture through
        // the debounce path.
        gallery.setSelection(baseposition);

        // Set at once so sending works before the debounced load has finished.
        path = getCurrentPath(baseposition);

        mZoomView = (ImageZoomView) findViewById(R.id.zoomView);
        SimpleZoomListener.gesture = 0;
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.picture_fade);
        mZoomView.setAnimation(anim);

        // One ZoomState is shared by the view, the touch listener, the buttons and resetPicState,
        // so every change goes through the same object and its observers.
        mZoomState = new ZoomState();
        mZoomView.setZoomState(mZoomState);

        mZoomListener = new SimpleZoomListener();
        mZoomListener.setZoomState(mZoomState);
        mZoomListener.setHandlerview(handlerview);
        mZoomListener.setUpdate(update);
        mZoomView.setOnTouchListener(mZoomListener);
        
        controlView = getLayoutInflater().inflate(R.layout.custom_menu, null);
        controler = new PopupWindow(controlView);
        controler.setAnimationStyle(R.style.PopupAnimation);
        btn1 = (ImageButton) controlView.findViewById(R.id.menuitem_one);
        btn2 = (ImageButton) controlView.findViewById(R.id.menuitem_two);
        btn3 = (ImageButton) controlView.findViewById(R.id.menuitem_three);
        btn4 = (ImageButton) controlView.findViewById(R.id.menuitem_frou);
        btn5 = (ImageButton) controlView.findViewById(R.id.menuitem_five);
        btn6 = (ImageButton) controlView.findViewById(R.id.menuitem_six);
        layer1 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton1);
        layer2 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton2);
        layer3 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton3);
        layer4 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton4);
        layer5 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton5);
        layer6 = (LinearLayout) controlView.findViewById(R.id.Layoutbutton6);

        // Arms the first auto-hide so the popups disappear TIME ms after the viewer opens unless a
        // control is used.
        hideControllerDelay();

        btn1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Every control cancels the pending hide, acts, and re-arms it, so the popups stay
                // up for TIME ms after the last press.
                cancelDelayHide();


                // Rotates by -90 degrees through the shared state; btn2 does the same with +90,
                // and both keep the current zoom.
                mZoomState.setRota(-90);
                mZoomState.SetIsRota(true);
                mZoomState.setZoom(mZoomState.getZoom());
                mZoomState.notifyObservers();


                hideControllerDelay();

            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                cancelDelayHide();

                mZoomState.setRota(90);
                mZoomState.SetIsRota(true);
                mZoomState.setZoom(mZoomState.getZoom());
                mZoomState.notifyObservers();


                hideControllerDelay();

            }
        }); 
        btn3.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                cancelDelayHide();

                float z = mZoomState.getZoom();

                // Zoom steps by 0.4 within 0.2 to 4.0: from 0.5 one press gives 0.1, which is
                // clamped to 0.2.
                z = z - 0.4f;
                if (z < 0.2f) {
                    z = 0.2f;
                }
                mZoomState.setZoom(z);
                mZoomState.notifyObservers();

                hideControllerDelay();

            }
        });
        btn4.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                cancelDelayHide();

                float z = mZoomState.getZoom();

                // From 3.8 one press gives 4.2, which is clamped to 4.0.
                z = z + 0.4f;
                if (z > 4.0f) {
                    z = 4.0f;
                }
                mZoomState.setZoom(z);
                mZoomState.notifyObservers();

                hideControllerDelay();
            }
        });
        btn5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The slideshow begins at the picture currently selected in the gallery, and the
                // popups are hidden immediately rather than after the delay.
                index = currentposition;
                hideController();
                flage = true;

                if (flage) {
                    // Removing any queued run before posting keeps repeated presses from starting
                    // a second loop on the same handler.
                    handlerview.removeCallbacks(update);
                    handlerview.post(update);
                }

            }
        });

        btn6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String path = lis.get(gallery.getSelectedItemPosition());
                // Sends the field path, which tracks the last settled selection or slideshow
                // picture, not the local variable read above.
                push2tv2play();
            }
        });

        // Each touch listener only swaps between the pressed and normal icon; returning false lets
        // the click listener still receive the tap.
        btn1.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    btn1.setImageResource(R.drawable.btn_left);
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    btn1.setImageResource(R.drawable.btn_left_s);
                }
                return false;
            }
        });
        btn2.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    btn2.setImageResource(R.drawable.btn_right);
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    btn2.setImageResource(R.drawable.btn_right_s);
                }
                return false;
            }
        });
        btn3.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    btn3.setImageResource(R.drawable.btn_zoomout);
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    btn3.setImageResource(R.drawable.btn_zoomout_s);
                }
                return false;
            }
        });
        btn4.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    btn4.setImageResource(R.drawable.btn_zoomin);
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    btn4.setImageResource(R.drawable.btn_zoomin_s);
                }
                return false;
            }
        });
        btn5.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    btn5.setImageResource(R.drawable.btn_play);
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    btn5.setImageResource(R.drawable.btn_play_s);
                }
                return false;
            }
        });
        btn6.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    btn6.setImageResource(R.drawable.send_tv_icon);
                }
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                    btn6.setImageResource(R.drawable.send_tv_icon_s);
                }
                return false;
            }
        });

    }

    /**
     * Supplies one thumbnail per entry of lis; item and id are both just the position.
     */
    class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
            // Reads the first attribute of the Gallery styleable from the activity theme,
            // defaulting to 0, and recycles the array.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        public int getCount() {
            return lis.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new ImageView and decodes its bitmap anew.
            ImageView i = new ImageView(mContext);

            Bitmap bm = getBitmap(lis.get(position));
            Log.v("psm", "getBitmap" + position + ":" + lis.get(position));

            int be = 0;
            // Fallback when getBitmap returned null: samples the file so its height becomes about
            // 100 px, e.g. 1200 px tall gives inSampleSize 12; an unreadable file reports a
            // negative height, which is forced up to 1.
            if (bm == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(lis.get(position), options);
                options.inJustDecodeBounds = false;

                be = (int) (options.outHeight / (float) 100);
                if (be <= 0)
                    be = 1;
                options.inSampleSize = be;
                bm = BitmapFactory.decodeFile(lis.get(position), options);
            }
            i.setImageBitmap(bm);

            i.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Every cell is a fixed 70dp square with 5dp padding, and FIT_CENTER keeps the image
            // ratio inside it.
            i.setLayoutParams(new Gallery.LayoutParams(scaleImageWidth, scaleImageHeight));
            i.setBackgroundResource(R.drawable.gallery_unselected_default);

            int iPading = dip2px(pictureContext, 5);
            i.setPadding(iPading, iPading, iPading, iPading);

            return i;
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

        // Scrolling keeps the popups up; the hide is re-armed at the end of this method.
        cancelDelayHide();

        currentposition = position;

        toShowIndex = position;

        // Created here on the UI thread, so handleMessage runs on the UI thread and may update
        // mZoomView.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Skips the reload when the settled position is already on screen.
                    if (showingindex != toShowIndex) {
                        showingindex = toShowIndex;

                        path = getCurrentPath(toShowIndex);

                                mZoomView.setImage(getBitmap(path));

                                ImageManager.setfalse(path);

                                mZoomView.setImage( ImageManager.getImage(path));

                                resetPicState();
                       }
                 }
            }
        };
        // Only show the picture once the selection has stayed unchanged for 300 ms
        final Thread checkChange = new Thread() {
            public void run() {
                // Snapshot of the position when this selection arrived: if selections 3, 4 and 5
                // come within 300 ms, only the thread started for 5 still finds its snapshot equal
                // after sleeping, so only picture 5 is loaded.
                int myindex = toShowIndex;
                try {
                    Log.v("psm", "\ufffd\ufffd\ufffd\ufffd\u037c\u01ac:" + toShowIndex);
                    sleep(300);
                    if (myindex == toShowIndex) {
                        handler.sendEmptyMessage(0);
                    } else {
                        System.out.println("$$$$$$$hj test is not stable$$$$$$$$");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // A new thread is started for every selection event.
        checkChange.start();

        hideControllerDelay();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside lis.
     */
    public String getCurrentPath(int position) {
        return lis.get(position).toString();
    }


    /**
     * Two-pass decode: the first pass only fills the bounds, then the image is sampled so its size
     * along the screen's long axis is about 80 px; on a portrait screen a 2400 px tall image gives
     * inSampleSize 30. Any exception is swallowed and null is returned.
     */
    private Bitmap getBitmap(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap=null;
        try {
            File f = new File(path);
            options.inJustDecodeBounds = true;

            bitmap=BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            int be;
            if (screenHeight > screenWidth) {
                be = (int) (options.outHeight / (float) 80);
                if (be <= 0)
                    be = 1;
                options.inSampleSize = be;
            } else {
                be = (int) (options.outWidth / (float) 80);
                if (be <= 0)
                    be = 1;
                options.inSampleSize = be;
            }

            options.inJustDecodeBounds = false;
            bitmap=BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        } catch (Exception e) {
        }


        return bitmap;
    }

    /**
     * Scans every external image row for a DATA value equal to path and, if found, asks MediaStore
     * for its MICRO_KIND thumbnail; with no match it returns null.
     */
    private Bitmap getThumbnail(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        long image_id = -1;
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                null);

        if (cur.moveToFirst()) {
            int ImageIdcolnum = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int DataPathcolnum = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            do {
                String datapath = cur.getString(DataPathcolnum);
                if (datapath.equals(path)) {
                    image_id = Long.parseLong(cur.getString(ImageIdcolnum));
                    break;
                }
            } while (cur.moveToNext());

        }
        cur.close();
        if (image_id == -1) {
            System.out.println("System has not this picture's thumbnail");
            return null;
        }
        Bitmap curThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, image_id,
                MediaStore.Images.Thumbnails.MICRO_KIND, options);
        return curThumb;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0, 55dp gives 110.5,
     * which becomes 110.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 110 px at density 2.0 gives 55dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads the display size once; the dp sizes below become pixels for the current density.
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        controlHeight = dip2px(PictureShowActivity.this, 55);
        controlWidth = screenWidth ;

        galleryHeight = dip2px(PictureShowActivity.this, 80);
        scaleImageWidth = dip2px(PictureShowActivity.this, 70);
        scaleImageHeight = dip2px(PictureShowActivity.this, 70);
    }

    @Override
    protected void onDestroy() {

        // Showing popups are dismissed here, before the activity window goes away.
        if ((controler != null) && controler.isShowing()) {
            controler.dismiss();
        }
        if ((galleryWindow != null) && galleryWindow.isShowing()) {
            galleryWindow.dismiss();
        }

        // The static handler and handlerview outlive the activity, so a pending hide or slideshow
        // step would otherwise run after destruction.
        myHandler.removeMessages(HIDE_CONTROLER);
        handlerview.removeCallbacks(update);
        PictureShowActivity.this.set_shake_listener(false);
        super.onDestroy();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Shakes are handled only while this window has focus, so they do nothing here while
        // RemotePlayer or the tip screen is in front.
        set_shake_listener(hasFocus);
    }

    /**
     * Sends the picture path on screen to RemotePlayer with type picture.
     */
    private void push2tv2play() {
        Intent intent = new Intent();
        intent.setClass(PictureShowActivity.this, RemotePlayer.class);

        Bundle b = new Bundle();
        b.putString("path", this.path);
        b.putString("type", "picture");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void create_shake_listener() {
        // Either shake direction plays the tone and sends the current picture; direction only
        // changes the log message.
        shake_listener = new ShakeDetector.OnShakeListener() {
            public void onShake(boolean direction) {
                main.mShakeDetector.start_shake_tone();

                PictureShowActivity.this.push2tv2play();
                if (direction) {
                    Log.v("zyd", "Shake Detected picture ===> Prev");
                } else {
                    Log.v("zyd", "Shake Detected picture ===> Next");
                }
            }
        };
    }

    /**
     * Creates the listener lazily and returns quietly when the shared detector in main is not
     * available.
     */
    private void set_shake_listener(boolean bOn) {
        if (shake_listener == null)
            create_shake_listener();

        if (shake_listener == null)
            return;

        if (main.mShakeDetector == null)
            return;

        if (bOn) {
            main.mShakeDetector.registerOnShakeListener(shake_listener);
        } else {
            main.mShakeDetector.unregisterOnShakeListener(shake_listener);
        }
    }

    @SuppressLint("HandlerLeak")
    public static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HIDE_CONTROLER:
                hideController();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dismisses only windows that are showing and clears their flags; both popups must already
     * exist, so this needs onCreate to have run.
     */
    public static void hideController() {
        if (controler.isShowing()) {
            isControllerShow = false;
            controler.dismiss();
        }
        if (galleryWindow.isShowing()) {
            isGalleryShow = false;
            galleryWindow.dismiss();
        }
    }

    public static void hideControllerDelay() {
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    public static void showController() {
        controler.showAtLocation(mZoomView, Gravity.BOTTOM, 0, 0);
        isControllerShow = true;
        galleryWindow.showAtLocation(mZoomView, Gravity.TOP, 0, 0);
        isGalleryShow = true;
    }

    public static void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    /**
     * All four values are set before the single notifyObservers call, so observers get one change
     * with pan at the center, zoom 1 and no rotation.
     */
    private void resetPicState() {
        this.mZoomState.setPanX(0.5f);
        this.mZoomState.setPanY(0.5f);
        this.mZoomState.setZoom(1f);
        this.mZoomState.setRota(0);
        this.mZoomState.notifyObservers();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On Back, a sampled decode of path is put back on the view before
        // ImageManager.clearImage, then the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mZoomView.setImage(getBitmap(path));
            ImageManager.clearImage();
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
