/*
 * Wraps the Facebook SDK session to publish wall posts, photos and media links, post comments and
 * like or unlike objects, asking for read or publish permission first when needed. Each public
 * entry point checks hasPublishPermission: if it is granted, it sends the Graph request or shows
 * ShareAppViaFBDialog at once. Otherwise it stores a PendingAction and its arguments in
 * postParams, photoToPost, requestListener and the controller fields, then opens or re-authorises
 * the active session. The shared status callback resumes that action through handlePendingAction
 * once the session opens or gains permissions, and drops it on cancel or authorisation failure.
 * Only one pending action is held, so a new request made before login finishes replaces the
 * earlier one.
 */
package com.dorvovio.sharing.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.dorvovio.sharing.IShare;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.ActivityBase;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.task.AccountListener;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.sosie.model.FriendImageItem;
import com.dorvovio.wisefans.sfv.util.WFLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShare implements IShare{
	/**
	 * Requested whenever a read session is opened; hasReadPermission accepts a session holding
	 * either of these two.
	 */
	public static final String[] FACEBOOK_READ_PERMISSIONS = new String[] {"public_profile", "email"};
	/**
	 * Both are requested for publish sessions, but hasPublishPermission checks only
	 * "publish_actions".
	 */
	public static final String[] FACEBOOK_PUBLISH_PERMISSIONS = new String[] {"publish_actions","publish_stream"};
	private static final String FB_REGISTER_LINK 			= "https://www.fanshare.example";
	private static final String FB_REGISTER_PICTURE_PATH 	= "http://cdn.fanshare.example/uploads/nati-icon.png";
	/**
	 * Read from string resources in either constructor and used as the default name and
	 * description of ShareAppViaFBDialog.
	 */
	private String FB_REGISTER_FULL_DESCRIPTION;
	private String FB_REGISTER_APP_NAME;
	private Activity mParent;
	/**
	 * The action to resume after login. handlePendingAction resets it to NONE before running it.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Text prefilled into the dialog's message box. The Post button overwrites it with whatever
	 * the user typed.
	 */
	private String mPostMessage;
	/**
	 * Set by shareItem and used as the picture path when a SHARE_MEDIA_LINK action is resumed.
	 */
	private String mPostMediaLink = "";
	
	/**
	 * Holds at most one dialog, because showProgressDialog closes the previous one before showing
	 * another.
	 */
	private ProgressDialog loadingProgress = null;

	private String TAG = FacebookShare.class.getName();
	private enum PendingAction {
		NONE, 
		POST_PHOTO, 
		POST_FEED, 
		POST_COMMENT, 
		POST_LIKE_POST, 
		POST_UNLIKE_POST, 
		POST_LIKE_COMMENT, 
		POST_UNLIKE_COMMENT,
		SHARE_MEDIA_LINK,
		SHARE_APP,
		REQUEST_PUBLISH_PERMISSION,
		REQUEST_READ_PERMISSION, 
		GET_USER_INFO
	}
	
	/**
	 * Shared listener, set by the login helpers when given a non-null callback, by
	 * requestReadPermission and by the photo constructor of ShareAppViaFBDialog.
	 * handlePendingAction reads it when an action resumes.
	 */
	private Request.Callback requestListener;
	private Session fbSession;
	/**
	 * Carries the pending action's arguments across the login round trip. Keys are "msg" (photo),
	 * "postMessage", "picturePath", "registerLink", "appName" and "description" (app share),
	 * "fb_media_item_description" (media link), "postId" and "commentText" (comment), and
	 * "objectId" (likes).
	 */
	private Bundle postParams 	= new Bundle();
	/**
	 * Bitmap kept for a POST_PHOTO action until login completes.
	 */
	private Bitmap photoToPost 	= null;

	/**
	 * The activity and fragment controllers whose progress dialogs are closed before login and
	 * shown again when a comment or like action resumes.
	 */
	private ActivityBase mActivityController;
	private BaseFragment mFragmentController;

	private UpdateFriendPhoto friendPhotoInterface;

	/**
	 * Built with changePermissionCallback, so session changes it reports reach
	 * onSessionStateChange. For that to happen after login, the host forwards its lifecycle and
	 * activity-result calls to the helper returned by getUiHelper.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Non-null only when built from a fragment. Most entry points use the fragment login path only
	 * while this fragment is still added.
	 */
	private Fragment mFragment = null;

	/**
	 * With this constructor mFragment stays null, so every login request is bound to the activity.
	 */
	public FacebookShare(Activity parent) {
		FB_REGISTER_FULL_DESCRIPTION = parent.getString(R.string.fb_register_description);
		FB_REGISTER_APP_NAME = parent.getString(R.string.fb_register_app_name);
		mParent = parent;
		uiHelper = new UiLifecycleHelper(mParent, changePermissionCallback);
	}
	
	/**
	 * The fragment must already be attached, because getActivity is dereferenced at once; a null
	 * activity throws here.
	 */
	public FacebookShare(Fragment parent){
		mFragment = parent;
		mParent = mFragment.getActivity();
		FB_REGISTER_FULL_DESCRIPTION = mParent.getString(R.string.fb_register_description);
		FB_REGISTER_APP_NAME = mParent.getString(R.string.fb_register_app_name);
		uiHelper = new UiLifecycleHelper(mFragment.getActivity(), changePermissionCallback);
	}
	
	/**
	 * A fresh session is made the active one before opening, so Session.getActiveSession returns
	 * it while the login UI runs. The callback receives each state change of the open.
	 */
	public static void openActiveSessionForPublish(Activity activity, Session.StatusCallback callback, String[] facebookPublishPermissions){
		Session newSession = new Session.Builder(activity).build();
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		
		Session.setActiveSession(newSession);
		openRequest.setPermissions(Arrays.asList(facebookPublishPermissions));
        openRequest.setCallback(callback);
		newSession.openForPublish(openRequest);
	}
	
	/**
	 * Same as openActiveSessionForPublish, but the OpenRequest is built from the fragment, so the
	 * SDK starts the login from that fragment.
	 */
	public static void openActiveSessionForPublishFragment(Fragment fragment, Session.StatusCallback callback, String[] facebookPublishPermissions){
		Session newSession = new Session.Builder(fragment.getActivity()).build();
		Session.OpenRequest openRequest = new Session.OpenRequest(fragment);
		
		Session.setActiveSession(newSession);
		openRequest.setPermissions(Arrays.asList(facebookPublishPermissions));
		openRequest.setCallback(callback);
		newSession.openForPublish(openRequest);
	}
	
	/**
	 * Builds the session with its constructor rather than a Builder, then opens it with
	 * FACEBOOK_READ_PERMISSIONS.
	 */
	public static void openActiveSessionForRead(Activity activity, Session.StatusCallback callback){
		Session newSession = new Session(activity);
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS));
		openRequest.setCallback(callback);
		Session.setActiveSession(newSession);
		newSession.openForRead(openRequest);
	}
	
	/**
	 * Fragment variant of the read open; the request is built from the fragment.
	 */
	public static void openActiveSessionForRead(Fragment parent, Session.StatusCallback callback){
		Session newSession = new Session.Builder(parent.getActivity()).build();
		Session.OpenRequest openRequest = new Session.OpenRequest(parent);
		openRequest.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS));
		openRequest.setCallback(callback);
		Session.setActiveSession(newSession);
		newSession.openForRead(openRequest);
	}
	
	/**
	 * Picks the login step from the active session's state. A cached token opens for publish with
	 * SSO fallback. A created but unopened session opens for read, after which
	 * onSessionStateChange sees the missing publish permission and calls back here. A closed or
	 * missing session is replaced by a new publish session. An open session requests the publish
	 * permissions it lacks.
	 */
	private void showLoginDialog(Request.Callback callback){
		// Sends a message with what = 1 to the shared ActivityBase handler before any login step;
		// what it does is decided in ActivityBase.
		Message msgObj = ActivityBase.handler.obtainMessage();
		msgObj.what = 1;
		ActivityBase.handler.sendMessage(msgObj);
		Session session = Session.getActiveSession();
		// A null callback keeps the listener stored earlier, so an escalation from
		// onSessionStateChange still reaches the original caller.
		if (callback != null)
			requestListener = callback;
		if (session != null){
		    if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)){
		    	WFLog.getInstance().logD(TAG, "CREATED_TOKEN_LOADED >> openForRead "+session);
		    	session.openForPublish(new Session.OpenRequest(mParent).setPermissions(Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS)).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK));
		    }else{
		    	// Not closed and not opened means the session was created but never opened, so a
		    	// read open is started first.
		    	if (!session.isClosed() && !session.isOpened()){
		    		WFLog.getInstance().logD(TAG, "!session.isClosed() && !session.isOpened() >> openForRead "+session);
		    		session.openForRead(new Session.OpenRequest(mParent).setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS)).setCallback(changePermissionCallback));
		    	}else if (session.isClosed()){
		    		WFLog.getInstance().logD(TAG, "session.isClose() >> openActiveSession "+session);
		    		// A closed session cannot be reopened, so a new one is built and made active.
		    		openActiveSessionForPublish(mParent, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
		    	}else{
		    		WFLog.getInstance().logD(TAG, "session.isopen() >> requestNewPublishPermissions "+session);
		            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mParent, Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS));
		            // A granted request is reported as OPENED_TOKEN_UPDATED, which makes
		            // onSessionStateChange run the pending action.
		            session.requestNewPublishPermissions(newPermissionsRequest);
		    	}
		    }
		}else{
			WFLog.getInstance().logD(TAG, "showLoginDialog >> session null");
			openActiveSessionForPublish(mParent, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
		}
	}
	
	/**
	 * Same decision tree as showLoginDialog, but every request is bound to mFragment; callers use
	 * it only while that fragment is added.
	 */
	private void showLoginDialogForFragment(Request.Callback callback){
		Message msgObj = ActivityBase.handler.obtainMessage();
		msgObj.what = 1;
		ActivityBase.handler.sendMessage(msgObj);
		Session session = Session.getActiveSession();
		if (callback != null)
			requestListener = callback;
		if (session != null){
		    if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
		    {
		    	Session.OpenRequest openReq = new Session.OpenRequest(mFragment);
		    	openReq.setPermissions(Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS))
				.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				session.openForPublish(openReq);
		    }
		    else
		    {
		    	if (!session.isClosed() && !session.isOpened())
		    	{
		    		session.openForRead(new Session.OpenRequest(mFragment).setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS)).setCallback(changePermissionCallback));
		    	}
		    	else if (session.isClosed())
		    	{
		    		openActiveSessionForPublishFragment(mFragment,  changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
		    	}
		    	else{
		    		WFLog.getInstance().logD(TAG, "session.isopen() >> requestNewPublishPermissions "+session);
		            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mFragment, Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS));
		            session.requestNewPublishPermissions(newPermissionsRequest);
		    	}
		    }
		    
	    }
	    else{
	    	openActiveSessionForPublishFragment(mFragment, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
	    }
	}

	/**
	 * One callback instance is shared by uiHelper and by every open request made here, so all
	 * login results funnel into onSessionStateChange.
	 */
	private Session.StatusCallback changePermissionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
	/**
	 * Example: post() runs with no session. POST_FEED is stored and a publish session opens; the
	 * OPENED state then finds publish permission and handlePendingAction shows the dialog. After
	 * that onGetUserInfo runs. If a read-only session opened instead, the publish login is started
	 * again.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    fbSession = session;
	    // Runs on every state change, including closing, so WebServiceConfig falls back to the
	    // fixed string whenever the session is not open.
	    obtainAccessToken();
	    // Cancellation or an authorisation error drops the action without calling its listener, so
	    // a later unrelated state change cannot replay it.
	    if (pendingAction != PendingAction.NONE && 
	            (exception instanceof FacebookOperationCanceledException ||
	            exception instanceof FacebookAuthorizationException)) {
	    	pendingAction = PendingAction.NONE;
	    } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
	        handlePendingAction();
	    } else if (session.isOpened()){
	    	// A read request is satisfied by any open session, so it completes without checking
	    	// publish permission.
	    	if (pendingAction == PendingAction.REQUEST_READ_PERMISSION)
	    		handlePendingAction();
	    	else if (pendingAction != PendingAction.NONE){
	    		// Other actions need publish permission. Without it the login helper runs again,
	    		// and this repeats until the user grants or cancels.
	    		if (hasPublishPermission()) 
		    		handlePendingAction();
	    		else 
	    			if(mFragment!=null && mFragment.isAdded()){
	    				showLoginDialogForFragment(null);
	    			}else{
	    				showLoginDialog(null);
	    			}
	    	}
	    	
	    	// Called on every opened-state callback, but it only sends a request while no username
	    	// has been stored.
	    	onGetUserInfo();
	    }
	}

	/**
	 * Checks the current active session rather than fbSession, and counts only "publish_actions".
	 */
	private boolean hasPublishPermission() {    
	    Session session = Session.getActiveSession();
	    return session != null && session.isOpened() && session.getPermissions().contains("publish_actions");
	}

	/**
	 * When permission is already held, the listener is called at once with a null Response, so
	 * listeners must accept null. Otherwise it is called with null from handlePendingAction after
	 * login.
	 */
	public void requestPublishPermission(final Request.Callback requestListener){
		if (hasPublishPermission())
			requestListener.onCompleted(null);
		else{
			pendingAction = PendingAction.REQUEST_PUBLISH_PERMISSION;
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(requestListener);
			}else{
				showLoginDialog(requestListener);
			}
		}
	}
	
	/**
	 * Either read permission is enough, and requestReadPermission also accepts publish permission
	 * as covering read.
	 */
	private boolean hasReadPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened() && (session.getPermissions().contains("email") || session.getPermissions().contains("public_profile"));
	}

	/**
	 * Always opens a new read session instead of reusing the current one. It picks the fragment
	 * variant whenever mFragment is non-null, without the isAdded check the other entry points
	 * make.
	 */
	public void requestReadPermission(final Request.Callback requestListener) {
		if (hasReadPermission() || hasPublishPermission()) {
			requestListener.onCompleted(null);
		} else {
			pendingAction = PendingAction.REQUEST_READ_PERMISSION;
			// Stored here because openActiveSessionForRead takes no request listener.
			this.requestListener = requestListener;
			if (mFragment!=null)
				openActiveSessionForRead(mFragment, changePermissionCallback);
			else
				openActiveSessionForRead(mParent, changePermissionCallback);
		}
	}

	/**
	 * Runs only while the stored username equals "N/A", ignoring case. It fetches the user with a
	 * me request, saves the name, and links the Facebook id and token to the signed-in app
	 * account.
	 */
	private void onGetUserInfo(){
		
		String socialId = FacebookSessionStore.getUsername(mParent.getApplicationContext());
		if(socialId.equalsIgnoreCase("N/A")){
		
	        Request request = Request.newMeRequest(
	                Session.getActiveSession(), 
	                new Request.GraphUserCallback()
	                {
	                	public void onCompleted(final GraphUser grapUser, final Response response)
	                	{        
	    	                // The result is handled on the UI thread through runOnUiThread.
	    	                mParent.runOnUiThread(new Runnable()
	    	                {
	    	                    public void run()
	    	                    {
	    	                		 try
	    	                		  {
	    	                		   // If grapUser is null, this line throws; the generic catch
	    	                		   // below logs it, nothing is saved, and the lookup runs
	    	                		   // again on the next opened state.
	    	                		   WFLog.getInstance().logD(TAG, "GetUsernameRequestListenerResponse: " + response.toString()+" GraphUser "+grapUser.toString());
	    	                		   
	    	                		   String username = grapUser.getName();
	    	                		   // Falls back to the profile username when the display name
	    	                		   // is null or empty.
	    	                		   if(username == null || username.length() == 0)
	    	                			   username = grapUser.getUsername();
	    	                		   FacebookSessionStore.saveUsername(mParent.getApplicationContext(), username);

	    	                		   //link FB account
	    	                		   String id = grapUser.getId();
	    	                		   String token = Session.getActiveSession().getAccessToken();
	    	                		   long expireDate = Session.getActiveSession().getExpirationDate().getTime();
	    	                		   // Links only when the app access token is not an empty
	    	                		   // string, i.e. while an app account is signed in.
	    	                		   if( ! WFAccountProxy.getInstance().getWFAccessToken().equals("")){
	    	                			   
	    	                			   WFUser user = new WFUser();
	    	                			   user.FBToken = token;
	    	                			   user.FBTokenExpireDate = expireDate;
	    	                			   user.socialUserId = id;
	    	                			   user.sessionToken = 		WFAccountProxy.getInstance().getWFAccessToken();
	    	                	   		   user.userId = 			WFAccountProxy.getInstance().getWFUserId();
	    	                			   // The outcome of the link is only logged; no caller is
	    	                			   // told.
	    	                			   WFAccountProxy.getInstance().linkFB(user, new AccountListener() {
												
												@Override
												public void onSuccess() {
													WFLog.getInstance().logD(TAG, "link FB account success");
												}
												
												@Override
												public void onFail(String msg) {
													WFLog.getInstance().logD(TAG, "link FB account failure");
												}
											});
	    	                		   }
	    	                		  }
	    	                		  catch (FacebookError e)
	    	                		  {
	    	                		   Log.w("GetUsernameRequestListener", "Facebook Error: " + e.getMessage());
	    	                		   e.printStackTrace();
	    	                		  }
	    	                		  catch(Exception e)
	    	                		  {
	    	                			  e.printStackTrace();
	    	               			   WFLog.getInstance().logE(TAG, e.toString());
	    	                		  }
	    	                    }
	    	                });
	    	        };
					
	                }
	         );
	        request.executeAsync();
	    }
	}
	
	/**
	 * Resetting to NONE before the switch means a state change fired while the action runs cannot
	 * dispatch it a second time.
	 */
	private void handlePendingAction() {
	    PendingAction previouslyPendingAction = pendingAction;
	    pendingAction = PendingAction.NONE;
	    String objectId;
	    switch (previouslyPendingAction) {
	        case POST_PHOTO:
	            // This constructor also stores requestListener back into the shared field, and its
	            // Post button uses that field.
	            sharePhotoDialog = new ShareAppViaFBDialog(mParent, photoToPost, postParams.getString("msg"), requestListener);
	            sharePhotoDialog.show();
	            break;
	        case SHARE_APP:
	        	// Reads the arguments that shareAppToWall stored before login.
	        	postToFB(postParams.getString("postMessage"), postParams.getString("picturePath"), postParams.getString("registerLink"), postParams.getString("appName"), postParams.getString("description"), requestListener);
	            break;
	        case SHARE_MEDIA_LINK:
	        	// Uses mPostMediaLink as the picture path and the description that shareItem
	        	// saved.
	        	sharePhotoDialog = new ShareAppViaFBDialog(mParent, mPostMediaLink, FB_REGISTER_LINK, FB_REGISTER_APP_NAME, postParams.getString("fb_media_item_description"));
	            sharePhotoDialog.show();
	            break;
	        case POST_FEED:
	            // The wall dialog prefills its box from mPostMessage, which post() set.
	            sharePhotoDialog = new ShareAppViaFBDialog(mParent);
	            sharePhotoDialog.show();
	            break;
	        case POST_COMMENT:
	        	// These casts need requestListener to be a UserActionRequestListener, which the
	        	// comment and like entry points are the only ones to store. Each case also uses
	        	// the controller that its entry point set: a fragment for comment likes, an
	        	// activity for post likes, and for comments whichever sendPostComment was given.
	        	if (mFragmentController != null)
	        		mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
	        	else
	        		mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
	        	executePostComment(postParams.getString("postId"), postParams.getString("commentText"), 
	        			(UserActionRequestListener)requestListener);
	        	break;
	        case POST_LIKE_POST:
	        	// The id saved by sendLikePost before login; the comment cases below read the one
	        	// saved by sendLikeComment.
	        	objectId = postParams.getString("objectId");
	        	mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
	        	executeLikeUseObject(objectId, (UserActionRequestListener)requestListener);
	            break;
	        case POST_UNLIKE_POST:
	        	objectId = postParams.getString("objectId");
	        	mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
	        	executeUnLikeObject(objectId, (UserActionRequestListener)requestListener);
	            break;
	        case POST_LIKE_COMMENT:
	        	objectId = postParams.getString("objectId");
	        	mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
	        	executeLikeUseObject(objectId, (UserActionRequestListener)requestListener);
	            break;
	        case POST_UNLIKE_COMMENT:
	        	objectId = postParams.getString("objectId");
	        	mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
	        	executeUnLikeObject(objectId, (UserActionRequestListener)requestListener);
	            break;
	        // Permission requests complete with a null Response, matching the immediate path in
	        // requestPublishPermission and requestReadPermission.
	        case REQUEST_PUBLISH_PERMISSION:
	        	if (requestListener != null)
	        		requestListener.onCompleted(null);
	        	break;
	        case REQUEST_READ_PERMISSION:
	        	if (requestListener != null)
	        		requestListener.onCompleted(null);
	        	break;
	        case NONE:
	    }
	}

	/**
	 * Post a message followed by a link to the wall
	 * 
	 * @param linkThumnail link appended to the message
	 * @param msg post message
	 */
	public void post(String linkThumnail, String msg){
		// Message first, then a space, then the link. For example, post("L", "Hi") posts "Hi L".
		post(msg + " " + linkThumnail);
	}
	/**
	 * Share a media item link on the wall
	 * 
	 * @param linkThumbnail media link
	 * @param msg post message
	 */	
	@Override
	public void shareItem(String linkThumbnail, String msg){
		// Clears arguments left by an earlier action, so SHARE_MEDIA_LINK only sees its own
		// description.
		postParams.clear();
		mPostMediaLink = linkThumbnail;
		// Example: msg "Goal" becomes "Goal \n " followed by the share_fb_media_item_description
		// text.
		String fb_media_item_description = msg + " \n " + mParent.getString(R.string.share_fb_media_item_description); 
		// The media-link dialog opens with an empty message box.
		mPostMessage = "";
		if (hasPublishPermission()) {
			sharePhotoDialog = new ShareAppViaFBDialog(mParent, mPostMediaLink, FB_REGISTER_LINK, FB_REGISTER_APP_NAME, fb_media_item_description);
			sharePhotoDialog.show();
		} else {
			postParams.putString("fb_media_item_description", fb_media_item_description);
			pendingAction = PendingAction.SHARE_MEDIA_LINK;
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(null);
			}else{
				showLoginDialog(null);
			}
		}
	}
	
	public void post(String msg){
		// Stored so the wall dialog opens with this text already typed in.
		mPostMessage = msg;
		WFLog.getInstance().logD(TAG, "post >>> "+mPostMessage);
		if (hasPublishPermission()) {
			sharePhotoDialog = new ShareAppViaFBDialog(mParent);
			sharePhotoDialog.show();
		} else {
			pendingAction = PendingAction.POST_FEED;
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(null);
			}else{
				showLoginDialog(null);
			}
		}
	}
	
	/**
	 * Also called from the dialog's Post button with a ShareAppViaFBRequestListener. If permission
	 * was lost in between, the post goes through login again as SHARE_APP.
	 */
	public void shareAppToWall(String postMessage, String picturePath, String registerLink, String appName, String description, Request.Callback requestListener){
		if (hasPublishPermission()) {
			postToFB(postMessage, picturePath, registerLink, appName, description, requestListener);
		} else {
			postParams.clear();
			postParams.putString("appName", appName);
			postParams.putString("postMessage", postMessage);
			postParams.putString("picturePath", picturePath);
			postParams.putString("registerLink", registerLink);
			postParams.putString("description", description);
			pendingAction = PendingAction.SHARE_APP;
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(requestListener);
			}else{
				showLoginDialog(requestListener);
			}
		}
	}

	/**
	 * Posts to the user's feed with message, picture, link, name and description, using the
	 * session active at call time.
	 */
	private void postToFB(String message, String picturePath, String link, String appName, String description, Request.Callback requestListener){
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		parameters.putString("picture", picturePath);
		parameters.putString("link", link);
		parameters.putString("name", appName);
		parameters.putString("description", description);
	    Request postToWall = new Request(Session.getActiveSession(), "me/feed", parameters, HttpMethod.POST);
		postToWall.setCallback(requestListener);
		postToWall.executeAsync();
	}
	
	/**
	 * Generic POST to any Graph path; the listener receives the Response on completion.
	 */
	public void executePostToFB(String graphPath, Bundle parameters, Request.Callback requestListener){
	    Request request = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.POST);
		request.setCallback(requestListener);
		request.executeAsync();
	}

	/**
	 * Generic DELETE, used by FQLRequestListener to remove a like.
	 */
	public void executeDeleteFromFB(String graphPath, Bundle parameters, Request.Callback requestListener){
	    Request request = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.DELETE);
		request.setCallback(requestListener);
		request.executeAsync();
	}
	
	/**
	 * Generic GET with the same session and callback handling as the POST and DELETE helpers.
	 */
	public void executeGetFromFB(String graphPath, Bundle parameters, Request.Callback requestListener){
	    Request request = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.GET);
		request.setCallback(requestListener);
		request.executeAsync();
	}
	
	/**
	 * Leaves mActivityController as it was; the POST_COMMENT branch of handlePendingAction uses
	 * this fragment controller because it is non-null.
	 */
	public void sendPostComment(String postId, BaseFragment ctrl, String commentText, UserActionRequestListener requestListener){
		mFragmentController = ctrl;
		postParams.clear();
		
		if (hasPublishPermission()){
			executePostComment(postId, commentText, requestListener);
		}else {
			pendingAction = PendingAction.POST_COMMENT;
			// Closes the caller's progress dialog before login UI appears; handlePendingAction
			// shows it again when the comment resumes.
			mFragmentController.closeProgressDialog();
			postParams.putString("postId", postId);
			postParams.putString("commentText", commentText);
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(requestListener);
			}else{
				showLoginDialog(requestListener);
			}
		}
	}
	
	public void sendPostComment(String postId, ActivityBase ctrl, String commentText, UserActionRequestListener requestListener){
		mActivityController = ctrl;
		// Clears the fragment controller so a resumed POST_COMMENT shows progress on this
		// activity.
		mFragmentController = null;
		postParams.clear();
		if (hasPublishPermission()){
			executePostComment(postId, commentText, requestListener);
		}else {
			pendingAction = PendingAction.POST_COMMENT;
			mActivityController.closeProgressDialog();
			postParams.putString("postId", postId);
			postParams.putString("commentText", commentText);
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(requestListener);
			}else{
				showLoginDialog(requestListener);
			}
		}
	}
	
	/**
	 * liked == 0 means the object is not liked yet, so it is liked; any other value unlikes it.
	 * For example, liked = 1 sends a DELETE to objectId/likes.
	 */
	public void sendLikePost(int liked, String objectId, ActivityBase ctrl, UserActionRequestListener requestListener){
		mActivityController = ctrl;
		if (hasPublishPermission()){
			if (liked == 0)
				executeLikeUseObject(objectId, requestListener);
			else
				executeUnLikeObject(objectId, requestListener);
		}else{
			mActivityController.closeProgressDialog();
			postParams.clear();
			if (liked == 0){
				pendingAction = PendingAction.POST_LIKE_POST;
			}else{
				pendingAction = PendingAction.POST_UNLIKE_POST;
			}
			postParams.putString("objectId", objectId);
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(requestListener);
			}else{
				showLoginDialog(requestListener);
			}
		}
	}
	
	/**
	 * isLiked true sends an unlike and false a like, both directly or after login through the
	 * comment pending actions.
	 */
	public void sendLikeComment(boolean isLiked, String objectId, BaseFragment ctrl, UserActionRequestListener requestListener){
		mFragmentController = ctrl;
		if (hasPublishPermission()){
			if (isLiked){
				executeUnLikeObject(objectId, requestListener);
			}else{
				executeLikeUseObject(objectId, requestListener);
			}
		}else{
			mFragmentController.closeProgressDialog();
			postParams.clear();
			if (isLiked){
				pendingAction = PendingAction.POST_UNLIKE_COMMENT;
			}else{
				pendingAction = PendingAction.POST_LIKE_COMMENT;
			}
			
			postParams.putString("objectId", objectId);
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(requestListener);
			}else{
				showLoginDialog(requestListener);
			}
		}
	}	
	
	/**
	 * Also refreshes fbSession to the current active session.
	 */
	public boolean wasLoggedIn(){
		fbSession = Session.getActiveSession();
		return fbSession != null && fbSession.isOpened();
	}

	public void executeLikeUseObject(String objectId, Request.Callback requestListener){		
		// Example: objectId "123_456" sends a POST to "123_456/likes" with no parameters.
		Request request = new Request(Session.getActiveSession(), (objectId + "/likes") , null, HttpMethod.POST, requestListener);
		request.executeAsync();
	}
	
	public void executeUnLikeObject(String objectId, Request.Callback requestListener){	
		// Same path as a like, but with DELETE.
		Request request = new Request(Session.getActiveSession(), (objectId + "/likes") , null, HttpMethod.DELETE, requestListener);
		request.executeAsync();
	}
	
	/**
	 * Example: objectId "123" with text "Nice" posts message "Nice" to "123/comments".
	 */
	public void executePostComment(String objectId, String commentText, UserActionRequestListener listener){
		Bundle parameters = new Bundle();
		parameters.putString("message", commentText);
		executePostToFB(objectId+"/comments", parameters, listener);
	}

	/**
	 * Keeps WebServiceConfig's Facebook token in step with the session: the user token while a
	 * session is open, otherwise the fixed string written below.
	 */
	public void obtainAccessToken(){
		fbSession = Session.getActiveSession();
		if (fbSession != null && fbSession.isOpened()){
			WebServiceConfig.setFBAccessToken(fbSession.getAccessToken());
		}else{
			WebServiceConfig.setFBAccessToken("YOUR_APP_ID|YOUR_APP_SECRET");
		}
	}
	/**
	 * Show progress dialog
	 * 
	 * @param message
	 * @return void
	 */
	protected void showProgressDialog(String message){
		// Closing first keeps only one progress dialog on screen.
		closeProgressDialog();
		// Shown with no title, indeterminate and cancelable, attached to mParent.
		loadingProgress = ProgressDialog.show(mParent, "", message, true, true );
	}
	/**
	 * Close progress dialog
	 * 
	 * @return void
	 */
	protected void closeProgressDialog(){
		if( loadingProgress != null ){
			loadingProgress.dismiss();
			loadingProgress = null;
		}
	}
	/**
	 * Show message toast
	 * 
	 * @param resId
	 * @return void
	 */
	protected void showToastMassage(int resId){
		// Both overloads show a long toast on mParent; this one takes a string resource.
		Toast.makeText(mParent, resId , Toast.LENGTH_LONG).show();
	}
	/**
	 * Show message toast
	 * 
	 * @param msg
	 * @return void
	 */
	protected void showToastMassage(String msg){
		Toast.makeText(mParent, msg , Toast.LENGTH_LONG).show();
	}
	/**
	 * Handles the result of a wall post made from the share dialog
	 */
	private class ShareAppViaFBRequestListener implements Request.Callback {
		/**
		 * The dialog to dismiss when the post succeeds.
		 */
		private ShareAppViaFBDialog sharingDlg;
		
		public ShareAppViaFBRequestListener(ShareAppViaFBDialog sharingDlg){
			this.sharingDlg = sharingDlg;
		}
		
		@Override
		public void onCompleted(final Response response) {
			// Closes the outer progress dialog that the dialog's Post button opened.
			closeProgressDialog();
			mParent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FacebookRequestError error = response.getError();
					if(null != error) {
						try{
							// getString throws when the error carries no usable message id; the
							// empty catch then falls through to the generic failure toast.
							String msg = mParent.getString(error.getUserActionMessageId());
							if(null != msg) {
								showToastMassage(mParent.getString(R.string.share_failed)+"\n"+msg);
								return;
							}
						}catch(Exception ex){}
						// On failure the dialog stays open, so the user can edit and post again.
						showToastMassage(R.string.share_failed);
						
					} else {
						// Only success dismisses the share dialog.
						sharingDlg.dismiss();
						Toast.makeText(mParent, R.string.share_success, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	/**
	 * Dialog for sharing a wall post or a photo via Facebook
	 */
	public class ShareAppViaFBDialog extends Dialog implements View.OnClickListener{
		/**
		 * Wall posts use the post_fb_message layout and go through shareAppToWall; photo posts use
		 * post_fb_photo and go through doPostPhotoToWall.
		 */
		public static final int WALL_POST = 0;
		public static final int PHOTO_POST = 1;
		private Context mContext;
		private EditText messageTextBox;
		/**
		 * Defaults come from the outer constants and resource strings; the media-link constructor
		 * replaces all four.
		 */
		private String picturePath = FB_REGISTER_PICTURE_PATH;
		private String link = FB_REGISTER_LINK;
		private String appName = FB_REGISTER_APP_NAME;
		private String description = FB_REGISTER_FULL_DESCRIPTION;
		private Bitmap bitmap;
		private ImageView imvPostPhoto;	
		private int shareType = WALL_POST;
		
		public ShareAppViaFBDialog(Context context) {
			super(context);
			mContext = context;
		}

		/**
		 * Overwrites the outer requestListener, because onClick passes that shared field to
		 * doPostPhotoToWall.
		 */
		public ShareAppViaFBDialog(Context context, Bitmap photo, String msg, Request.Callback Listener) {
			super(context);
			shareType = PHOTO_POST;
			description = msg;
			bitmap = photo;
			requestListener = Listener;
			mContext = context;
		}
		
		public ShareAppViaFBDialog(Context context, String picturePath, String link, String appName, String description) {
			super(context);
			shareType = WALL_POST;
			this.picturePath = picturePath;
			this.link = link;
			this.appName = appName;
			this.description = description;
			mContext = context;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// Must run before setContentView, as Android rejects window features requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if(shareType==WALL_POST){
				View contentView = getLayoutInflater().inflate(R.layout.post_fb_message, null);
				setContentView(contentView);
				// Only the wall layout is resized; the photo layout keeps the default dialog size.
				setSizeDialog();
				
				findViewById(R.id.btnCancel).setOnClickListener(this);
				findViewById(R.id.btnPost).setOnClickListener(this);
				
				messageTextBox = (EditText) findViewById(R.id.editTextMessage);
				// Prefills the box with the outer mPostMessage, so text set by post() or
				// postPhotoToWall shows up here.
				messageTextBox.setText(mPostMessage);
			}else{
				View contentView = getLayoutInflater().inflate(R.layout.post_fb_photo, null);
				setContentView(contentView);
				
				findViewById(R.id.btnCancel).setOnClickListener(this);
				findViewById(R.id.btnPost).setOnClickListener(this);
				messageTextBox = (EditText) findViewById(R.id.editTextMessage);
				messageTextBox.setText(mPostMessage);
				
				imvPostPhoto = (ImageView) findViewById(R.id.imv_photo);
				imvPostPhoto.setImageBitmap(bitmap);
			}
		}
		
		/**
		 * Full screen width and 96% of the height with integer division. For example, 1920 pixels
		 * tall gives 1920 * 96 / 100 = 1843.
		 */
		public void setSizeDialog() {
			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.x = 0;
			params.height = displayMetrics.heightPixels * 96 / 100;
			params.width = displayMetrics.widthPixels;
			params.y = 0;
			getWindow().setAttributes(params);
		}

		@Override
		public void onClick(View v) {
			switch( v.getId() ){
				case R.id.btnCancel:
					dismiss();
					break;
				case R.id.btnPost:
					if(shareType==PHOTO_POST){
						// Whatever the user typed replaces the stored message before posting.
						mPostMessage = messageTextBox.getText().toString();
						showProgressDialog(mParent.getString(R.string.sending));
						doPostPhotoToWall(bitmap, mPostMessage,requestListener);
					} else{
						mPostMessage = messageTextBox.getText().toString();
						showProgressDialog(mParent.getString(R.string.processing_data));
						postToWall();
					}
					break;
			}
		}
		
		private void postToWall(){
			// Goes through shareAppToWall, so publish permission is checked again before the feed
			// request.
			shareAppToWall(mPostMessage, picturePath, link, appName, description, new ShareAppViaFBRequestListener(this));
		}
	}
	
	/**
	 * The most recently created share dialog; postPhotoToWall's callback dismisses it and sets it
	 * back to null.
	 */
	public ShareAppViaFBDialog sharePhotoDialog = null;
	public ShareAppViaFBDialog getSharePhotoDialog() {
		return sharePhotoDialog;
	}
	public void setSharePhotoDialog(ShareAppViaFBDialog sharePhotoDialog) {
		this.sharePhotoDialog = sharePhotoDialog;
	}
	/**
	 * Builds a callback that closes the progress dialog, dismisses sharePhotoDialog and toasts
	 * success or failure. It then shows the photo dialog at once or stores POST_PHOTO until login
	 * completes.
	 */
	public void postPhotoToWall(Bitmap photo, String msg){
		mPostMessage = msg;
		Request.Callback requestListener = new Request.Callback() {
			@Override
			public void onCompleted(final com.facebook.Response response) {
				closeProgressDialog();
				mParent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(sharePhotoDialog != null) {
							sharePhotoDialog.dismiss();
							sharePhotoDialog = null;
						}
						if(response.getError()==null){
							showToastMassage(R.string.share_success);
						}else{
							FacebookRequestError error = response.getError();
							if(error != null) {
								try {
									// getString throws when the error carries no usable message
									// id; the catch then falls through to the generic failure
									// toast.
									String msg = mParent.getString(error.getUserActionMessageId());
									if(msg != null) {
										showToastMassage(mParent.getString(R.string.share_failed)+"\n"+msg);
										return;
									}
								} catch (Exception ex) {
	
								}
								showToastMassage(R.string.share_failed);
							}
						}
					}
				});
			}
		};
		
		// The dialog stores this callback as the shared requestListener, and its Post button uses
		// it.
		if (hasPublishPermission()) {
			sharePhotoDialog = new ShareAppViaFBDialog(mParent, photo, msg, requestListener);
			sharePhotoDialog.show();
		} else {
			postParams.clear();
			postParams.putString("msg", msg);
			// Held in a field because a Bundle here only carries strings; handlePendingAction
			// reads it back.
			photoToPost = photo;
			pendingAction = PendingAction.POST_PHOTO;
			if(mFragment!=null && mFragment.isAdded()){
				showLoginDialogForFragment(requestListener);
			}else{
				showLoginDialog(requestListener);
			}
		}
	}
	/**
	 * A null photo sends only the message to "me/photos".
	 */
	public void doPostPhotoToWall(Bitmap photo, String msg, Request.Callback requestListener){
		
		Bundle params = new Bundle();
		if(photo != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encoded as JPEG at quality 100 and sent as raw bytes under "picture".
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			if(data!=null)
			{
				params.putByteArray("picture", data);
			}
		}
		params.putString("message", msg);
		executePostToFB("me/photos", params, requestListener);
	}
	
	/**
	 * Adds two outcomes FQLRequestListener reports instead of a Response: the object is already in
	 * the wanted state, or the user may not act on it.
	 */
	public interface UserActionRequestListener extends Request.Callback {
		void onAlreadyDone();
		void onNoPermission();
	}
	
	/**
	 * Reads the "data" array of a query response describing an object, then likes, unlikes or
	 * comments only when needed. It compares the object's current state with the wanted state in
	 * likes.
	 */
	public class FQLRequestListener implements Request.Callback {
		public static final int LIKE_POST = 0;
		public static final int LIKE_COMMENT = 1;
		public static final int POST_COMMENT = 2;
		private int type;
		private String objectId;
		private String commentText = "";
		private boolean likes;
		private UserActionRequestListener listener;
		/**
		 * likes starts false and commentText empty; callers set them through the setters before
		 * the query runs.
		 */
		public FQLRequestListener(int type, String objectId, UserActionRequestListener requestListener) {
			this.objectId = objectId;
			this.listener = requestListener;
			this.type = type;
		}
		
		public void setLikes(boolean likes) {
			this.likes = likes;
		}
		
		public void setCommentText(String commentText) {
			this.commentText = commentText;
		}
		@Override
		public void onCompleted(final Response response) {
			WFLog.getInstance().logD("FQLRequestListener"+response);
			// Request errors are passed on unchanged, as is any exception while parsing below.
			if (response.getError() != null) {
				listener.onCompleted(response);
			} else {
				try {
					GraphObject object = response.getGraphObject();
					// A missing graph object or "data" key throws here and is caught at the end,
					// which hands the original response to listener.onCompleted.
					String data = object.asMap().get("data").toString();
					WFLog.getInstance().logD("FQLRequestListener >>> "+data);
					JSONArray dataArr = new JSONArray(data);
					if (type == FQLRequestListener.LIKE_POST) {						
						// An empty array leaves the listener uncalled, and the POST_COMMENT branch
						// does the same.
						if (dataArr.length() > 0) {
							JSONObject objectlikes = dataArr.getJSONObject(0).getJSONObject("likes");
							String user_likes = "false";
							// can_like false ends with onNoPermission; a missing key does not
							// block the like.
							if (objectlikes.has("can_like")) {
								boolean canlike = objectlikes.getBoolean("can_like");
								if (!canlike){
									listener.onNoPermission();
									return;
								}
							}
							// Read as a string and compared with "true"; a missing key counts as
							// not liked.
							if (objectlikes.has("user_likes")) {
								user_likes = objectlikes.getString("user_likes");
							}else {
								user_likes = "false";
							}
							
							Bundle parameters = new Bundle();
							// Liked and unlike wanted sends a DELETE, liked and like wanted
							// reports done, not liked and like wanted sends a POST, and not liked
							// and unlike wanted reports done.
							if (user_likes.equals("true")) {
								if (!likes) {
									WFLog.getInstance().logD("FQLRequestListener >>> executeDeleteFromFB "+objectId);
									executeDeleteFromFB(objectId + "/likes", parameters,listener);
								}else {
									listener.onAlreadyDone();
								}
							}else {
									if (likes) {
										WFLog.getInstance().logD("FQLRequestListener >>> executePostToFB "+objectId);
										executePostToFB(objectId + "/likes", parameters,listener);
									}else{
										listener.onAlreadyDone();
								}
							}
						}
					} else if (type == FQLRequestListener.LIKE_COMMENT) {
						// A non-empty result means the comment is already liked, an empty one that
						// it is not.
						if (dataArr.length() > 0) {
							Bundle parameters = new Bundle();
							if (!likes) {
								executeDeleteFromFB(objectId + "/likes", parameters,listener);
							}else {
								listener.onAlreadyDone();
							}
						}else{
							if (likes) {
								Bundle parameters = new Bundle();
								executePostToFB(objectId + "/likes", parameters,listener);
							}else{
								listener.onAlreadyDone();
							}
						}
					} else if (type == FQLRequestListener.POST_COMMENT) {
						if (dataArr.length() > 0) {
							JSONObject objectcomments = dataArr.getJSONObject(0).getJSONObject("comments");
							// A missing can_post is only logged, and the comment is posted anyway.
							if (objectcomments.has("can_post")) {
								boolean can_post = objectcomments.getBoolean("can_post");
								if (!can_post){
										listener.onNoPermission();
										return;
								}
							}else {
								WFLog.getInstance().logD("FQLRequestListener >>> no element can_post");
							}
							Bundle parameters = new Bundle();
							parameters.putString("message", commentText);
							executePostToFB(objectId + "/comments", parameters, listener);
						}
					}else {
						// Any other type calls no listener method.
						WFLog.getInstance().logD("Unknown type");
					}
						
				}catch (Exception e) {
					e.printStackTrace();
					listener.onCompleted(response);
				}
			}
		}
	}
	
	public void setFriendPhotoInterface(UpdateFriendPhoto inter_face) {
		friendPhotoInterface = inter_face;
	}

	/**
	 * Encodes the photo as JPEG quality 100 and posts it with the message to friendId/photos. A
	 * null photo throws inside the try, so the error is only logged and the listener is never
	 * called.
	 */
	public void postPhotoToFriendWall(final String friendId, Bitmap photo, String message,
			Request.Callback requestListener) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();

			Bundle params = new Bundle();
			if (data != null) {
				params.putByteArray("picture", data);
			}
			params.putString("message", message);
			executePostToFB(friendId + "/photos", params, requestListener);
		} catch (Exception e) {
			WFLog.getInstance().logE("FacebookShare", e.toString());
		}
	}
	
	public interface RegisterWithFacebookListener {
		void onCompleted(String wfUserId, String wfAccessToken, String wfPath, String fbAccessToken, String fbPath, long lastLogin);
		void onError(String error);
	}
	/**
	 * The host forwards its lifecycle calls to this helper so session changes reach
	 * changePermissionCallback.
	 */
	public UiLifecycleHelper getUiHelper() {
		return uiHelper;
	}
	public interface UpdateFriendPhoto {
		void onComplete(ArrayList<FriendImageItem> friendImages);

		void onError();
	}
}
