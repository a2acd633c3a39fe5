/*
 * A fragment lets the user take or pick a photo, finds a face in it through the native FRSDK
 * recognizer, scores that face against each player's classifier files and shows the players
 * ordered by resemblance, with options to share a composed result image. GetPlayerData loads the
 * players and then starts initDataForFR on a plain thread, which writes the shared finder and
 * classifier files plus one set per player. A chosen photo goes through onActivityResult into a
 * DetectFace task whose background step, onDetectFace, fills each player's frPercent. detectOK or
 * detectFail then sorts or resets the list, and refresh swaps between the capture panel and the
 * result panel. The static fields ditect, userName and animateCount outlive a single fragment
 * instance, so the result state, typed name and intro count carry over unless the SOSIE_FIRST flag
 * clears them.
 */
package com.dorvovio.wisefans.sfv.sosie.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.dorvovio.sharing.EmailShare;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.fr.jni.FRSDK;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.TwitterShareActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.model.PlayerProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.sosie.SosieEngine;
import com.dorvovio.wisefans.sfv.sosie.TakePhotoActivity;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.view.AnimMessage;
import com.dorvovio.wisefans.sfv.view.WFCustomDialog;
import com.dorvovio.wisefans.widget.RoundedImageView;
import com.dorvovio.wisefans.widget.StarTouchAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps screen state in fields shared by the UI thread, the DetectFace background step and the
 * initDataForFR thread; playerList is the one list all of them read.
 */
public class WISeFansStarSosieTab extends BaseFragment {

    static {
        // Runs once when the class is initialised, before any FRSDK call in onDetectFace; FRSDK is
        // a JNI binding and its native methods need this library loaded.
        System.loadLibrary("frsdk");
    }

    /**
     * The only view mode the code ever sets, in onCreateView; onResume and onActivityResult act
     * only when viewMode equals it.
     */
    private final int VIEW_MODE_SINGLE = 0;
    private View view;
    private EditText txt_user_name;
    private EditText etUsserNameP1;
    /**
     * Static so the typed name survives recreation of the fragment; the panel 1 text watcher
     * writes it, and refresh copies it into both name fields when it is not empty.
     */
    private static String userName = "";
    private HorizontalListView playerListView = null;
    private RelativeLayout rlPanel1;
    private RelativeLayout rlPanel2;
    private HorizontalAdapter adapter = null;
    private int viewMode;
    private RoundedImageView userImage;

    /**
     * Serves both as the index of the camera entry in the photo source dialog and as the request
     * code; PICK_FROM_FILE likewise matches the gallery entry at index 1.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_FILE = 1;
    private Uri mImageCaptureUri;
    private AlertDialog.Builder selectBuilder;
    private ArrayAdapter<String> selectItemAdapter;

    private FacebookShare fbShare;
    public static final int REQUEST_FB_FRIENDS = 0;

    private String TAG = "WISeFansStarSosieTab";

    /**
     * Grayscale face image decoded from the bytes FRSDK returns; it is the image scored against
     * every player's classifier.
     */
    private Bitmap detectedGrayFaceBitmap;

    private HomeActivity mActivity;

    /**
     * Colour crop of the detected face; refresh shows it in the result panel, and the share action
     * draws it into the composed image and refuses to share while it is null.
     */
    private Bitmap mSrcBmpCopy;

    /**
     * Static flag telling whether a face was detected; refresh uses it to choose between the
     * capture panel and the result panel, detectOK sets it and resetScreen(false) clears it.
     */
    private static boolean ditect = false;
    private SosieEngine mSosieEngine;
    private EmailShare emailShare;
    private DisplayImageOptions mOptions;
    private ImageLoader imageLoader;
    private WKSessionStores store;
    private RelativeLayout rluserImage;
    private StarTouchAnimation starAnimation;

    /**
     * Static, so the intro message is shown at most MAX_COUNT_ANIMATION times across all instances
     * of the fragment in the process.
     */
    private static int animateCount = 0;
    private RelativeLayout animContainer;
    private final int MAX_COUNT_ANIMATION = 3;
    private AnimMessage animMessage = null;

    // Set when returning from an activity result so the intro animation is
    // not started on the following resume.
    private boolean resultFlag = false;

    /**
     * Orders players by frPercent from highest to lowest, so after detectOK the first three
     * entries are the best matches used by the share image. For example, percents 12, 87, 50 sort
     * to 87, 50, 12; equal percents compare as 0 and Collections.sort keeps their order.
     */
    public class MyIntComparable implements Comparator<PlayerVO> {
        @Override
        public int compare(PlayerVO o1, PlayerVO o2) {
            return o1.frPercent > o2.frPercent ? -1 : o1.frPercent == o2.frPercent ? 0 : 1;
        }

    }

    public WISeFansStarSosieTab() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        mOptions = ImageUtils.getDisplayImageOptions(R.drawable.fb_no_avatar, R.drawable.fb_no_avatar);
        // The cast means this fragment must be hosted by HomeActivity; mActivity has to be set
        // before initData, which uses it for dialogs, adapters and the engine.
        mActivity = (HomeActivity) getActivity();
        view = inflater.inflate(R.layout.star_sosie_tab, container, false);
        viewMode = VIEW_MODE_SINGLE;

        // The share helper's lifecycle methods are forwarded from each matching fragment callback
        // below, starting with onCreate here.
        fbShare = new FacebookShare(this);
        fbShare.getUiHelper().onCreate(savedInstanceState);
        initData();
        // Records one analytics event per created view, tagged with the sosie screen type.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", Constants.SCREEN_WHO_DO);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
        return view;
    }

    /**
     * Updates the header and panels, then may start the intro message. A message starts only when
     * none is running, fewer than MAX_COUNT_ANIMATION have been shown and this resume does not
     * follow an activity result. resultFlag is cleared in both branches, so only the single resume
     * right after a result is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity.updateHeaderBar(HomeActivity.TYPE_STAR, mActivity.getString(R.string.menu_star),
                R.drawable.ic_share);
        refresh();
        if (fbShare != null)
            fbShare.getUiHelper().onResume();

        if (viewMode == VIEW_MODE_SINGLE) {

            if (animMessage != null && animMessage.isRunning) {
                resultFlag = false;
            }
            else {
                if (animateCount < MAX_COUNT_ANIMATION && !resultFlag) {
                    animMessage = new AnimMessage(mActivity);
                    animMessage.setContentMessage(mActivity.getString(R.string.find_out_your_resemblance));
                    // Clears any earlier message view so the container holds just one AnimMessage.
                    animContainer.removeAllViews();
                    animContainer.addView(animMessage);
                    animMessage.start();
                    animateCount++;
                }
                resultFlag = false;
            }

        }
    }

    /**
     * Brings the views in line with the static state. With no detection, the capture panel is
     * shown and the header switch button hidden; after a detection, the result panel, white
     * background, face crop and star animation are shown. It also reattaches the share handler to
     * the header button on every call.
     */
    private void refresh() {

        if (!ditect) {
            mActivity.mImgSwichPlayer.setVisibility(View.GONE);
            rlPanel1.setVisibility(View.VISIBLE);
            rlPanel2.setVisibility(View.GONE);
        }
        else {
            mActivity.mImgSwichPlayer.setVisibility(View.VISIBLE);
            rlPanel1.setVisibility(View.GONE);
            rlPanel2.setVisibility(View.VISIBLE);
            if (view != null)
                view.setBackgroundColor(getResources().getColor(R.color.white_color));
            if (mSrcBmpCopy != null)
                updateDetectedScreen(mSrcBmpCopy);
            if (starAnimation != null) {
                starAnimation.start();
            }
        }
        // Set user name
        if (!userName.equals("")) {
            // Both name fields receive the same text, so a name typed before capture also appears
            // on the result panel.
            txt_user_name.setText(userName);
            etUsserNameP1.setText(userName);
        }
        // setOnClickListener replaces the previous listener, so repeated refreshes do not stack
        // handlers.
        if (mActivity.imvSwitchPlayer != null)
            mActivity.imvSwitchPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        if (!Utils.checkNetworkAvailable(mActivity)) {
                            mActivity.showToastMassage(R.string.msg_no_network);

                        }
                        else {
                            // Sharing is offered only when the device reports a network; the
                            // dialog items come from a resource array whose index picks the
                            // channel in the switch below.
                            final CharSequence items[] = mActivity.getResources().getStringArray(
                                    R.array.entries_sharing_preference);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(mActivity.getString(R.string.share_via))
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int item) {
                                            // The composed image needs the face crop and images of
                                            // the first three players; if any is missing,
                                            // combineImages returns null and the user gets the
                                            // nothing-to-share message instead.
                                            if (mSrcBmpCopy != null) {
                                                Bitmap playerImage1 = getPlayerImageFromList(0);
                                                Bitmap playerImage2 = getPlayerImageFromList(1);
                                                Bitmap playerImage3 = getPlayerImageFromList(2);
                                                Bitmap sharePhoto = combineImages(mSrcBmpCopy, playerImage1, playerImage2,
                                                        playerImage3);
                                                if (sharePhoto == null) {
                                                    WFLog.getInstance().logE("sharePhoto == null");
                                                    mActivity.showToastMassage(R.string.fr_nothing_to_share);
                                                }
                                                else {
                                                    // The PNG is named from the current time in
                                                    // milliseconds, so each share writes a new temp
                                                    // file; only the Twitter branch uses the saved path,
                                                    // while the other channels take the bitmap directly.
                                                    Calendar c = Calendar.getInstance();
                                                    String path = ImageUntils.saveImageToLocalfile("IMG_"
                                                            + c.getTimeInMillis() + ".png", sharePhoto,
                                                            ImageUntils.getTempLocationFolder());
                                                    String shareString;
                                                    // Item 0 posts to Facebook, item 1 opens
                                                    // TwitterShareActivity, and every other index falls
                                                    // through to email.
                                                    switch (item) {
                                                        case 0:
                                                            // post via fb
                                                            shareString = mActivity
                                                                    .getString(R.string.share_star_result_email);
                                                            fbShare.postPhotoToWall(sharePhoto, shareString);
                                                            break;
                                                        case 1:
                                                            // post via tw
                                                            shareString = mActivity.getString(R.string.fr_share_message)
                                                                    + " at "
                                                                    + Utils.convertToDate(System.currentTimeMillis());
                                                            // TwitterShareActivity receives the message text and
                                                            // the local file path through the CON_KEY_MSG and
                                                            // URL_IMAGE extras.
                                                            Intent i = new Intent(mActivity, TwitterShareActivity.class);
                                                            i.putExtra("CON_KEY_MSG", shareString);
                                                            i.putExtra("URL_IMAGE", path);
                                                            mActivity.startActivity(i);
                                                            break;
                                                        default:
                                                            emailShare.shareStarSosie(sharePhoto,
                                                                    mActivity.getString(R.string.fr_share_message));
                                                            break;
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }
                                            else {
                                                WFLog.getInstance().logE("mSrcBmpCopy == null");
                                                mActivity.showToastMassage(R.string.fr_nothing_to_share);
                                            }
                                        }
                                    });
                            builder.setPositiveButton(mActivity.getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }
            });

    }

    /**
     * Handles the photo returned by the camera or gallery picker and starts face detection on it.
     * The Facebook helper, when present, sees the result first. After that, resultFlag is set so
     * the next onResume does not replay the intro message, and a bitmap is loaded only on
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbShare != null)
            fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);

        if (viewMode == VIEW_MODE_SINGLE) {

            // Set before the result code is checked, so a cancelled pick also suppresses the intro
            // message on the next resume.
            resultFlag = true;

            if (resultCode == Activity.RESULT_OK) {
                Bitmap mSrcBmp;
                switch (requestCode) {
                    // TakePhotoActivity reports the saved file through the FILE_NAME extra.
                    case PICK_FROM_CAMERA:
                        if (data != null) {
                            srcImage = data.getStringExtra("FILE_NAME");
                            WFLog.getInstance().logD(TAG, "Take a photo ok >>> " + srcImage);
                            mSrcBmp = SosieEngine.getInstance().getBitmapFromPath(mActivity, srcImage);
                            // When the engine cannot decode the path, the file is loaded again
                            // through ImageUntils.loadFromUrl; any error there, including running
                            // out of memory, leaves mSrcBmp null.
                            if (mSrcBmp == null) {
                                File imageFile = new File(srcImage);
                                if (imageFile.exists()) {
                                    try {
                                        mSrcBmp = ImageUntils.loadFromUrl(mActivity, imageFile.getAbsolutePath(), 640);
                                    }
                                    catch (OutOfMemoryError ex) {

                                    }
                                    catch (Exception e) {

                                    }
                                }
                            }
                            // A null bitmap still starts the task: onDetectFace returns false for
                            // it and detectFail reports the failure.
                            new DetectFace(mSrcBmp).execute();
                        }
                        else {
                            WFLog.getInstance().logD(TAG, "failed to take a photo");
                            mActivity.showToastMassage(R.string.fr_pick_photo_gallery_failed);

                        }
                        break;
                    // The path is resolved first through the gallery lookup and, if that gives
                    // null, through the file manager lookup; when both give null, no detection
                    // starts and a toast is shown.
                    case PICK_FROM_FILE:
                        mImageCaptureUri = data.getData();
                        srcImage = mSosieEngine.getPathFromGallery(mImageCaptureUri, mActivity);
                        if (srcImage == null) {
                            srcImage = mSosieEngine.getPathFromFileManager(mImageCaptureUri);
                        }
                        if (srcImage == null) {
                            mActivity.showToastMassage(R.string.fr_pick_photo_gallery_failed);
                        }
                        else {
                            mSrcBmp = SosieEngine.getInstance().getBitmapFromPath(mActivity, srcImage);
                            new DetectFace(mSrcBmp).execute();
                        }
                        break;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SosieEngine.destroy();

        if (fbShare != null)
            fbShare.getUiHelper().onDestroy();
    }

    @Override
    public void onPause() {
        if (fbShare != null)
            fbShare.getUiHelper().onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (fbShare != null)
            fbShare.getUiHelper().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);

    }

    /**
     * Looks up the views, wires the listeners, starts GetPlayerData and builds the photo source
     * dialog; it relies on view and mActivity being set by onCreateView. When the stored
     * SOSIE_FIRST flag is true, the static detection flag and user name are cleared so a first run
     * starts on the capture panel. GetPlayerData later sets the flag back to false.
     */
    private void initData() {
        store = WKSessionStores.getIntance();
        boolean first = store.getBoolean(Constants.SOSIE_FIRST, false);
        playerListView = (HorizontalListView) view.findViewById(R.id.player_image_list);
        userImage = (RoundedImageView) view.findViewById(R.id.user_image);
        txt_user_name = (EditText) view.findViewById(R.id.fr_user_name);
        animContainer = (RelativeLayout) view.findViewById(R.id.anim_container);
        rlPanel1 = (RelativeLayout) view.findViewById(R.id.panel1);
        rlPanel2 = (RelativeLayout) view.findViewById(R.id.panel2);
        etUsserNameP1 = (EditText) view.findViewById(R.id.panel1_fr_user_name);
        rluserImage = (RelativeLayout) view.findViewById(R.id.panel1_img_capture);
        starAnimation = (StarTouchAnimation) view.findViewById(R.id.star_animation);
        emailShare = new EmailShare(mActivity);
        // The face crop is dropped for every new view; only a new detection sets it again.
        mSrcBmpCopy = null;
        mSosieEngine = SosieEngine.getInstance();
        if (first) {
            ditect = false;
            userName = "";
            mSrcBmpCopy = null;
        }
        // Any scroll state change of the player strip stops the star animation; refresh starts it
        // again.
        playerListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                if (starAnimation != null) {
                    starAnimation.stop();
                }

            }
        });
        // Only the panel 1 name field feeds the static userName; combineImages reads txt_user_name
        // on the result panel directly.
        etUsserNameP1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userName = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs asynchronously; playerList stays empty until its onPostExecute fills it.
        new GetPlayerData().execute();

        // Photo source picker (camera or gallery)
        String[] items = { mActivity.getString(R.string.fr_pick_photo_camera),
                mActivity.getString(R.string.fr_pick_photo_gallery) };
        // The two items are listed as camera then gallery, so the clicked index equals
        // PICK_FROM_CAMERA or PICK_FROM_FILE.
        selectItemAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item, items);
        selectBuilder = new AlertDialog.Builder(mActivity);
        selectBuilder.setTitle(mActivity.getString(R.string.fr_pick_photo_title));
        selectBuilder.setAdapter(selectItemAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The request is started on the host activity with the same code that
                // onActivityResult switches on.
                if (item == PICK_FROM_CAMERA) {
                    Intent intent = new Intent(mActivity, TakePhotoActivity.class);
                    mActivity.startActivityForResult(intent, PICK_FROM_CAMERA);
                }
                else {
                    // For the gallery, a guide dialog is shown first, and the system picker opens
                    // only when its button is pressed, wrapped in a chooser so the user can pick
                    // the app.
                    WFCustomDialog.WFDialogListener listener = new WFCustomDialog.WFDialogListener() {

                        @Override
                        public void onButtonClick() {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            mActivity.startActivityForResult(Intent.createChooser(intent, "Complete action using"),
                                    PICK_FROM_FILE);
                        }
                    };
                    WFCustomDialog.showAlertDialog(mActivity, mActivity.getString(R.string.choose_photo_guide), null,
                            false, listener);
                }

            }
        });
        // One dialog instance is created and shared by both click targets, the round user image
        // and the capture area of panel 1.
        final AlertDialog dialog = selectBuilder.create();
        userImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.show();

            }
        });
        // Add capture event
        rluserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

    }

    /**
     * Sorts players by ascending sorder; it is used for the fallback list built from the database
     * or CDN. Null lists are left alone, and equal values keep their order because
     * Collections.sort is stable.
     */
    private static void sortPlayer(Vector<PlayerVO> list) {
        if (list != null) {
            Comparator<PlayerVO> comparator = new Comparator<PlayerVO>() {
                @Override
                public int compare(PlayerVO lhs, PlayerVO rhs) {
                    return lhs.sorder > rhs.sorder ? 1 : (lhs.sorder < rhs.sorder ? -1 : 0);
                }
            };
            Collections.sort(list, comparator);
        }
    }

    /**
     * Both vectors are created on the calling thread before the worker starts, so later changes to
     * playerList do not alter the list the worker walks.
     */
    private void initDataForFR() {
        // This runs on a plain thread rather than the UI thread. onDetectFace later reads the
        // per-player classifier files written here, and only for players still left in playerList.
        // The thread walks a copy; playerList, which the adapter and the UI read, loses the
        // dropped players on the UI thread.
        final Vector<PlayerVO> players = new Vector<PlayerVO>(playerList);
        final Vector<PlayerVO> dropped = new Vector<PlayerVO>();
        Runnable ru = new Runnable() {
            @Override
            public void run() {

                try {
                    mSosieEngine.writeFinderConfigFiles(true, mActivity);
                    mSosieEngine.writeClassifyConfigFiles(true, mActivity);
                    // Players whose classifier files cannot be written are dropped
                    for (int index = 0; index < players.size();) {
                        // The index advances only on success, because remove shifts the next
                        // player into the current slot. For players A, B, C where B fails, the
                        // loop checks A at 0, removes B at 1, then checks C at 1.
                        String id = players.get(index).id;
                        boolean isWrite = mSosieEngine.writeClssifyPlayerFiles(id, WISeFansStarSosieTab.this);

                        if (isWrite) {
                            index++;
                        }
                        else {
                            dropped.add(players.remove(index));
                        }

                    }
                    // Reached only when every write finished without an IO exception; the removal
                    // is posted to the UI thread because playerList and the adapter are read
                    // there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playerList.removeAll(dropped);
                            if (adapter != null)
                                adapter.refill(playerList);
                        }
                    });
                }
                catch (FileNotFoundException e) {
                    // An exception stops the loop and skips the UI update, so playerList keeps
                    // every player, including those not yet written.
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        Thread th = new Thread(ru);
        th.start();
    }

    /**
     * Zeroes every player's percent and redraws the list. With image false, it also clears the
     * detection flag and the user image so refresh shows the capture panel; DetectFace passes true
     * so the preview of the new photo stays.
     */
    private void resetScreen(boolean image) {

        if (!image) {
            ditect = false;
            userImage.setBackgroundResource(R.drawable.user_none);
            userImage.setImageBitmap(null);
        }
        for (PlayerVO p : playerList) {
            p.frPercent = 0;
        }

        if (adapter != null)
            adapter.refill(playerList);
    }

    /**
     * The mask background frames the photo once a picture has been set.
     */
    private void updateDetectedScreen(Bitmap bm) {
        userImage.setBackgroundResource(R.drawable.user_mask);
        userImage.setImageBitmap(bm);
    }

    /**
     * Runs on the UI thread after onDetectFace has filled every frPercent, so the list is
     * reordered on the thread where the adapter reads it. The adapter is created on first use and
     * refilled otherwise, and refresh then switches to the result panel.
     */
    private void detectOK() {
        ditect = true;
        Collections.sort(playerList, new MyIntComparable());
        if (adapter == null) {
            adapter = new HorizontalAdapter(mActivity, playerList);
            playerListView.setAdapter(adapter);
        }
        else {
            adapter.refill(playerList);
        }
        refresh();
    }

    /**
     * Makes sure an adapter exists, then resets to the capture state with every percent at 0 and
     * tells the user detection failed.
     */
    public void detectFail() {
        if (adapter == null) {
            adapter = new HorizontalAdapter(mActivity, playerList);
            playerListView.setAdapter(adapter);
        }
        resetScreen(false);
        refresh();
        mActivity.showToastMassage(R.string.fr_detect_fail);

    }

    /**
     * Background step of DetectFace: it detects a face, crops it and scores the grayscale face
     * against each player's classifier, writing a 0 to 87 percent into each PlayerVO. It returns
     * false for a null bitmap, a missing FRSDK instance, missing gray face data, or any caught
     * exception or out-of-memory error, which leads to detectFail.
     */
    public boolean onDetectFace(Bitmap mFaceBitmap) {

        WFLog.getInstance().logD(TAG, "onDetectFace start");
        FRSDK frSdk = FRSDK.getInstance();
        if (mFaceBitmap == null || frSdk == null) {
            return false;
        }
        try {

            Bitmap.Config config = mFaceBitmap.getConfig();
            if (config != Bitmap.Config.ARGB_8888)
                mFaceBitmap = mFaceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            // The first argument true matches the one passed to writeFinderConfigFiles and
            // writeClassifyConfigFiles in initDataForFR.
            String finderPathFace = mSosieEngine.getFilePath(true, mSosieEngine.HAARCASCADE_FRONTALFACE_ALT_XML, mActivity);
            String finderPathHist = mSosieEngine.getFilePath(true, mSosieEngine.HIST_MODEL_BMP, mActivity);
            String finderPathMask = mSosieEngine.getFilePath(true, mSosieEngine.MASK_BMP, mActivity);
            frSdk.loadFinderConfig(finderPathFace, finderPathHist, finderPathMask);
            // The first four values of the returned array are used below as the left, top, width
            // and height of the face crop.
            int[] detectFaceRectResult = frSdk.detectFaceRect(mFaceBitmap);
            byte[] detectedGrayFaceData = frSdk.getDetectedGrayFaceData();
            // Without gray face data there is nothing to classify, so detection fails before any
            // crop is made.
            if (detectedGrayFaceData == null)
                return false;
            mSrcBmpCopy = Bitmap.createBitmap(mFaceBitmap, detectFaceRectResult[0], detectFaceRectResult[1],
                    detectFaceRectResult[2], detectFaceRectResult[3]);
            detectedGrayFaceBitmap = BitmapFactory.decodeByteArray(detectedGrayFaceData, 0, detectedGrayFaceData.length);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = false;
            detectedGrayFaceBitmap = BitmapFactory.decodeByteArray(detectedGrayFaceData, 0,
                    detectedGrayFaceData.length, options);
            String classifyPathSvm = mSosieEngine.getFilePath(true, mSosieEngine.SVM_XML, mActivity);
            String classifyPathLabel = mSosieEngine.getFilePath(true, mSosieEngine.LABEL_TXT, mActivity);
            String classifyPathModel = mSosieEngine.getFilePath(true, mSosieEngine.MODEL_TXT, mActivity);
            // The result is only logged; scoring continues either way.
            boolean loadClassifierConfigResult = frSdk.loadClassifierConfig(classifyPathSvm, classifyPathLabel,
                    classifyPathModel);
            Log.e("FRSDK2", "loadClassifierConfigResult=" + loadClassifierConfigResult);
            // Each player's score is written into its PlayerVO in place; the list is not reordered
            // here.
            for (int i = 0; i < playerList.size(); i++) {
                // The three file types give the three per-player paths, in the order
                // checkSampleWithImage expects them.
                String classifyPathPlayerSvm = mSosieEngine.getPlayerClassifyFilePath(playerList.get(i).id,
                        SosieEngine.PLAYER_SVM_FILE);
                String classifyPathPlayerLabel = mSosieEngine.getPlayerClassifyFilePath(playerList.get(i).id,
                        SosieEngine.PLAYER_LABEL_FILE);
                String classifyPathPlayerModel = mSosieEngine.getPlayerClassifyFilePath(playerList.get(i).id,
                        SosieEngine.PLAYER_MODEL_FILE);

                // Given the gray face and the player's three file paths, checkSampleWithImage
                // returns a float score.
                float compareResult = frSdk.checkSampleWithImage(detectedGrayFaceBitmap, classifyPathPlayerSvm,
                        classifyPathPlayerLabel, classifyPathPlayerModel);
                // The score is clamped to 0.6 .. 0.95 and mapped linearly onto a percent: 0.8
                // gives (0.8 - 0.6) / 0.4 * 100 = 50, anything at or below 0.6 gives 0, and the
                // cap gives 0.35 / 0.4 * 100 = 87.5, truncated to 87.
                if (compareResult > 0.95f)
                    compareResult = 0.95f;
                else if (compareResult < 0.6f)
                    compareResult = 0.6f;
                playerList.get(i).frPercent = (int) ((compareResult - 0.6f) / 0.4f * 100);

            }
            return true;

        }
        catch (OutOfMemoryError ex) {

        }
        catch (Exception ex) {

        }

        // Reached only after an exception or out-of-memory error was caught.
        return false;
    }

    /**
     * Draws text centred in r, keeping only as many characters as fit the rectangle width.
     * breakText counts the characters that fit from the start of the string, and the start offset
     * then takes that many from its middle: for a 30-character string with 20 fitting, start is 5
     * and characters 5 to 24 are drawn. The vertical centre is used as the text baseline.
     */
    private void drawRectText(String text, Canvas canvas, Rect r, Paint textPaint) {
        String percent = text + " ";
        int numOfChars = textPaint.breakText(percent, true, r.width(), null);
        int start = (percent.length() - numOfChars) / 2;
        canvas.drawText(percent, start, start + numOfChars, r.exactCenterX(), r.exactCenterY(), textPaint);
    }

    /**
     * Composes the share picture on a canvas the size of the sosie_post.png asset: the face and
     * three player images first, then the asset over them, then percents, names, a title, the
     * optional user name and the app link. It returns null when any input bitmap is null, the
     * asset cannot be loaded or the canvas bitmap cannot be allocated. It reads playerList entries
     * 0 to 2, which the share path reaches only after getPlayerImageFromList returned images for
     * those indexes.
     */
    public Bitmap combineImages(Bitmap faceBitmap, Bitmap playerImage1, Bitmap playerImage2, Bitmap playerImage3) {
        Bitmap cs = null;
        if (faceBitmap != null && playerImage1 != null && playerImage2 != null && playerImage3 != null) {
            // This local name hides the static userName and is taken, trimmed, from the result
            // panel's name field.
            String userName = "";
            if (txt_user_name.getText().toString().trim().length() > 0) {
                userName = txt_user_name.getText().toString().trim();
            }
            // Loaded synchronously through the image loader's assets scheme, so the load runs on
            // the calling thread.
            Bitmap bg = imageLoader.loadImageSync("assets://sosie/sosie_post.png");
            if (bg == null) {
                WFLog.getInstance().logE("combineImages", "bg == null");
                return null;
            }
            try {
                cs = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
            }
            catch (OutOfMemoryError ex) {

            }
            if (cs == null) {
                WFLog.getInstance().logE("combineImages", "cs == null");
                return null;
            }
            // The rectangles below are in pixels of the asset, and drawBitmap scales each whole
            // source bitmap into its rectangle: the face goes into 218 by 219 pixels and each
            // player image into 160 by 160.
            Canvas comboImage = new Canvas(cs);
            Rect dst = new Rect();

            dst.left = 20;
            dst.top = 211;
            dst.right = 238;
            dst.bottom = 430;
            comboImage.drawBitmap(faceBitmap, null, dst, null);

            dst.left = 419;
            dst.top = 12;
            dst.right = 579;
            dst.bottom = 172;
            comboImage.drawBitmap(playerImage1, null, dst, null);

            dst.left = 419;
            dst.top = 221;
            dst.right = 579;
            dst.bottom = 381;
            comboImage.drawBitmap(playerImage2, null, dst, null);

            dst.left = 419;
            dst.top = 420;
            dst.right = 579;
            dst.bottom = 580;
            comboImage.drawBitmap(playerImage3, null, dst, null);

            // draw background overlay on top of the photos
            comboImage.drawBitmap(bg, 0, 0, null);

            // draw percent
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.RED);
            textPaint.setTextSize(28);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Centre alignment is needed because drawRectText passes the rectangle centre as the x
            // position.
            textPaint.setTextAlign(Paint.Align.CENTER);

            dst.left = 265;
            dst.top = 76;
            dst.right = 376;
            dst.bottom = 170;
            // Percents come from the first three entries, which after detectOK hold the highest
            // scores.
            drawRectText(playerList.get(0).frPercent + "%", comboImage, dst, textPaint);
            dst.left = 265;
            dst.top = 283;
            dst.right = 376;
            dst.bottom = 378;
            drawRectText(playerList.get(1).frPercent + "%", comboImage, dst, textPaint);
            dst.left = 265;
            dst.top = 490;
            dst.right = 376;
            dst.bottom = 585;
            drawRectText(playerList.get(2).frPercent + "%", comboImage, dst, textPaint);
            // draw popular name
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(20);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            dst.left = 398;
            dst.top = 172;
            dst.right = 597;
            dst.bottom = 209;
            // Names go through Utils.getString with 25 before drawing, and drawRectText trims them
            // further if they are still wider than the rectangle.
            drawRectText(Utils.getString(playerList.get(0).popular_name, 25), comboImage, dst, textPaint);
            dst.left = 398;
            dst.top = 383;
            dst.right = 597;
            dst.bottom = 418;
            drawRectText(Utils.getString(playerList.get(1).popular_name, 25), comboImage, dst, textPaint);
            dst.left = 389;
            dst.top = 593;
            dst.right = 597;
            dst.bottom = 629;
            drawRectText(Utils.getString(playerList.get(2).popular_name, 25), comboImage, dst, textPaint);
            dst.left = 0;
            dst.top = 100;
            dst.right = 280;
            dst.bottom = 150;
            textPaint.setTextSize(23);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            drawRectText(mActivity.getString(R.string.star_sosie_share_title), comboImage, dst, textPaint);
            // The detail line with the user name is drawn only when the trimmed field was not
            // empty.
            if (userName != null && userName.length() > 0) {
                dst.left = 0;
                dst.top = 145;
                dst.right = 280;
                dst.bottom = 185;
                textPaint.setTextSize(16);
                textPaint.setColor(Color.WHITE);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                drawRectText(mActivity.getString(R.string.star_sosie_share_detail) + " " + userName, comboImage, dst,
                        textPaint);
            }
            dst.left = 0;
            dst.top = 580;
            dst.right = 280;
            dst.bottom = 620;
            textPaint.setTextSize(16);
            textPaint.setColor(Color.WHITE);
            drawRectText(mActivity.getString(R.string.wisfan_app_link), comboImage, dst, textPaint);
        }
        else {
            // All four arguments are logged so the missing input can be seen; cs stays null in
            // this branch.
            WFLog.getInstance()
                    .logE("combineImages",
                            "c == null || s1 == null|| s2 == null || s3 == null " + faceBitmap + "  " + playerImage1
                                    + "  " + playerImage2 + "  " + playerImage3);
        }
        return cs;
    }

    /**
     * Loads the image of the player at index through the image loader, sized toward 188 by 188,
     * and crops a centred square whose side is the shorter dimension, so a 188 by 250 image gives
     * a 188 by 188 square. It returns null for an index past the end of the list or when loading
     * fails.
     */
    private Bitmap getPlayerImageFromList(int index) {
        Bitmap playerImage = null;
        if (playerList != null && playerList.size() > index) {
            PlayerVO player = playerList.get(index);
            ImageSize targetSize = new ImageSize(188, 188);
            Bitmap bitmap = imageLoader.loadImageSync(player.image, targetSize, mOptions);
            if (bitmap != null) {
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();
                if (imgWidth < imgHeight) {
                    playerImage = ImageUtils.cropCenterBitmap(bitmap, imgWidth, imgWidth);
                }
                else {
                    playerImage = ImageUtils.cropCenterBitmap(bitmap, imgHeight, imgHeight);
                }
            }
        }
        return playerImage;
    }

    /**
     * Runs onDetectFace off the UI thread behind a progress dialog the user cannot dismiss, then
     * hands the result to detectOK or detectFail on the UI thread.
     */
    public class DetectFace extends AsyncTask<Void, Void, Boolean> {

        /** The source bitmap. */
        private Bitmap mBitmap;

        /** The progress dialog. */
        private ProgressDialog progressDialog;

        /**
         * Instantiates a new detect face task.
         * 
         * @param bitmap
         *            the bitmap
         */
        public DetectFace(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Before detection, percents are zeroed and the new photo is shown as a preview on the
            // current panel.
            resetScreen(true);
            updateDetectedScreen(mBitmap);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(mActivity.getString(R.string.processing_data));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return onDetectFace(mBitmap);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (result) {
                detectOK();
            }
            else {
                detectFail();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * The Class GetPlayerData.
     */
    class GetPlayerData extends AsyncTask<Void, Void, Vector<PlayerVO>> {
        /**
         * Read on the UI thread before the load, so doInBackground and onPostExecute see the same
         * value.
         */
        private boolean first;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            store = WKSessionStores.getIntance();
            first = store.getBoolean(Constants.SOSIE_FIRST, false);
        }

        @Override
        protected Vector<PlayerVO> doInBackground(Void... params) {
            // The flag is passed to the server proxy; only a null or empty result falls back to
            // local data.
            Vector<PlayerVO> result = PlayerProxy.getPlayerListSosie(first);
            if (result == null || result.size() == 0) {
                if (result == null) {
                    result = new Vector<PlayerVO>();
                }
                // The fallback reads the player table in the database first and uses the CDN data
                // only when the table is empty.
                Vector<PlayerVO> tmp = DBHelper.getInstance().getPlayerTable().getAllPlayers();
                if (tmp == null || tmp.size() == 0) {
                    tmp = Transporter.getInstance().getPlayerCDNData();
                }
                if (tmp != null) {
                    for (PlayerVO player : tmp) {
                        player.frPercent = 0;
                        // These two conditions exclude specific entries from the fallback list;
                        // each kept player starts at 0 percent, and the list is then sorted by
                        // sorder.
                        if (!player.id.equals("460") && !player.popular_name.contains("SFV ASF")) {
                            result.add(player);
                        }
                    }
                    sortPlayer(result);
                }

            }

            return result;
        }

        @Override
        protected void onPostExecute(Vector<PlayerVO> result) {
            // An empty result leaves playerList and the adapter as they were and keeps SOSIE_FIRST
            // set, so the next load asks again with the same flag.
            if (result != null) {
                if (result.size() > 0) {
                    // The existing Vector is refilled in place rather than replaced, so other
                    // holders of the reference see the new players.
                    if (playerList == null) {
                        playerList = new Vector<PlayerVO>();
                    }
                    else {
                        playerList.clear();
                    }
                    playerList.addAll(result);
                    adapter = new HorizontalAdapter(mActivity, playerList);
                    playerListView.setAdapter(adapter);
                    // Classifier files are written only after playerList holds the loaded players,
                    // since initDataForFR copies it.
                    initDataForFR();
                    // The first-run flag is cleared only after a non-empty load.
                    if (first)
                        store.saveBoolean(Constants.SOSIE_FIRST, false);
                }
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Path of the last captured or picked photo, set in onActivityResult.
     */
    private String srcImage = "";
    /**
     * Shared player list read by the adapter, onDetectFace, combineImages and the share path;
     * GetPlayerData fills it, initDataForFR drops players from it and detectOK reorders it.
     */
    private Vector<PlayerVO> playerList = new Vector<PlayerVO>();

    /**
     * Builds a fresh adapter over the same playerList after a configuration change, so the strip
     * is redrawn for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerList != null && mActivity != null) {
            adapter = new HorizontalAdapter(mActivity, playerList);
            playerListView.setAdapter(adapter);
        }

    }

}
