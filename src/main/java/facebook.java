/*
 * Bridges native code to the Facebook Android SDK: native code calls the start, login, permission,
 * dialog, request and app-event methods, and results come back through the four native callbacks
 * at the end. facebookStart creates the UiLifecycleHelper and registers for activity lifecycle
 * events, and most other entry points do nothing or return null while that helper is null. Session
 * changes arrive in call, which records the current session, turns the SDK state into an ordinal
 * of FacebookSessionState, and runs any requests that were queued while no session was open.
 * Request factory methods build requests with a null session; facebookSendRequest binds the
 * session, sends the request and echoes the caller's tag back in a FacebookResponse. Only one web
 * dialog is shown at a time, and onComplete clears it.
 */
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dralato.engine.BaseLifecycleListener;
import com.dralato.engine.MainActivity;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************************/
/**                                                                                    */
/** INTERNAL Java Side of Native bridge                                                */
/**                                                                                    */
/***************************************************************************************/

class facebook extends BaseLifecycleListener implements Session.StatusCallback, WebDialog.OnCompleteListener
{

    /**
     * Non-null only between facebookStart and facebookStop; the null checks on it serve as the
     * started flag for almost every method.
     */
    private UiLifecycleHelper m_FacebookLifecycleHelper;
    /**
     * Written by call and facebookLogin, and read by the permission requests, the web dialog
     * builder and facebookSendRequest.
     */
    private Session m_CurrentSession;
    /**
     * Non-null while a web dialog is showing; facebookShowWebDialog refuses to build another until
     * onComplete sets it back to null.
     */
    private WebDialog m_CurrentDialog;
    /**
     * Requests that facebookSendRequest could not send because no open session existed; call runs
     * them and empties the list once a session reports an open state.
     */
    private ArrayList<Request> m_PendingRequests = new ArrayList<Request>();

    /**
     * Only facebookLogin and facebookLogout synchronize on this, so opening and closing the active
     * session cannot interleave.
     */
    private final Object m_Lock = new Object();

    private static String TAG = "cotd_fb";

    // Implementation of the BaseLifecycleListener stuff

    @Override
    public void activityOnCreate(Bundle bundle)
    {
        // Lifecycle events do nothing until facebookStart has created the helper.
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.onCreate(bundle);
            try
            {
                // The package's version name is handed to the SDK settings; if the package lookup
                // fails, the version is simply left unset.
                PackageInfo pinfo = MainActivity.GetInstance().getPackageManager().getPackageInfo(MainActivity.GetInstance().getPackageName(), 0);
                Settings.setAppVersion(pinfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e)
            {

            }

            // Runs the resume path at creation as well, so the helper resume, app activation and
            // intent check happen without waiting for a separate resume.
            activityOnResume();
        }
    }

    @Override
    public void activityOnDestroy()
    {
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.onDestroy();
        }
    }

    @Override
    public void activityOnStart()
    {
    }

    @Override
    public void activityOnStop()
    {
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.onStop();
        }
    }

    @Override
    public void activityOnResume()
    {
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.onResume();
            m_FacebookLifecycleHelper.getAppEventsLogger();
            // Reports an app activation to the SDK for app-event tracking.
            AppEventsLogger.activateApp(MainActivity.GetInstance());
        }

        // Check the intent and see if it contains anything useful.
        Intent intent = MainActivity.GetInstance().getIntent();
        // The intent URI is checked even when the helper is null, so native can receive app
        // request data before facebookStart.
        Uri intent_data = intent.getData();
        if (intent_data != null)
        {
            // request_ids is a comma-separated list; for example "12,34" becomes the JSON array
            // ["12","34"] under the same key.
            String request_ids = intent_data.getQueryParameter("request_ids");
            String challenge_brag = intent_data.getQueryParameter("challenge_brag");
            try
            {
                JSONObject json = new JSONObject();
                // Absent query parameters are left out, so a URI with neither key still sends "{}"
                // to native.
                if (challenge_brag != null)
                {
                    json.put("challenge_brag", challenge_brag);
                }
                if (request_ids != null)
                {
                    json.put("request_ids", new JSONArray(Arrays.asList(request_ids.split(","))));
                }

                facebookAppRequestReceived(json.toString());
            }
            catch (JSONException e)
            {
                // A JSON failure is only logged, and native gets no call for that intent.
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void activityOnPause()
    {
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.onPause();
        }
    }

    /**
     * Forwarding activity results lets the SDK finish login and permission screens that were
     * started from this activity.
     */
    @Override
    public void activityOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void activityOnSaveInstanceState(Bundle bundle)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.onSaveInstanceState(bundle);
        }
    }


    // ******************************************************************************
    // Implementation of session listener interface

    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        // A new result object is built for every callback, so nothing from an earlier update
        // carries over.
        FacebookSessionData fb_state = new FacebookSessionData();

        if (session != null)
        {
            Log.d(TAG, "Session update: " + session.toString());
        }

        // Replaces whatever facebookLogin stored, including with null when the SDK passes no
        // session.
        m_CurrentSession = session;

        // Each of the seven SDK states maps to one FacebookSessionState; a state that matches none
        // leaves State at the int default 0, which is the Created ordinal.
        if ( state.equals(SessionState.CREATED))
        {
            // Native receives the ordinal, so the number it sees depends on the declaration order
            // of FacebookSessionState.
            fb_state.State = FacebookSessionState.FacebookSessionStateCreated.ordinal();
        }
        else if (state.equals(SessionState.CREATED_TOKEN_LOADED))
        {
            fb_state.State = FacebookSessionState.FacebookSessionStateCreatedTokenLoaded.ordinal();
        }
        else if (state.equals(SessionState.OPENING))
        {
            fb_state.State = FacebookSessionState.FacebookSessionStateOpening.ordinal();
        }
        else if (state.equals(SessionState.OPENED))
        {
            fb_state.State = FacebookSessionState.FacebookSessionStateOpened.ordinal();
        }
        else if (state.equals(SessionState.OPENED_TOKEN_UPDATED))
        {
            fb_state.State = FacebookSessionState.FacebookSessionStateOpenedTokenUpdated.ordinal();
        }
        else if (state.equals(SessionState.CLOSED_LOGIN_FAILED))
        {
            fb_state.State = FacebookSessionState.FacebookSessionStateClosedLoginFailed.ordinal();
        }
        else if (state.equals(SessionState.CLOSED))
        {
            fb_state.State = FacebookSessionState.FacebookSessionStateClosed.ordinal();
        }

        // The token and permission list are filled only for open states; every other state sends
        // null for both.
        if (session != null && state.isOpened())
        {
            // We should go and complete any pending requests
            fb_state.AuthToken = session.getAccessToken();
            // The permission list is copied into a String array for native.
            fb_state.Permissions = session.getPermissions().toArray(new String[0]);

            // Each queued request is bound to the newly opened session and run on an async task;
            // clearing the list afterwards keeps a later open callback from sending them again.
            for (Request request : m_PendingRequests)
            {
                request.setSession(session);
                new RequestAsyncTask(request).execute();
            }
            m_PendingRequests.clear();

        }
        else
        {
            fb_state.AuthToken = null;
            fb_state.Permissions = null;
        }

        // Pass any exceptions through
        if (exception != null)
        {
            // toString includes the exception class name as well as its message.
            fb_state.ErrorMessage = exception.toString();
        }
        else
        {
            fb_state.ErrorMessage = null;
        }

        // Call back to native
        facebookSessionUpdated(fb_state);
    }


    // ******************************************************************************
    // Implementation of web dialog listener interface

    @Override
    public void onComplete(Bundle bundle, FacebookException e)
    {
        // Every completion, whether success, cancel or failure, produces exactly one native
        // callback.
        FacebookWebDialogResult result = new FacebookWebDialogResult();


        if (e != null)
        {
            // Grab the exception notification type
            if ( e instanceof FacebookOperationCanceledException )
            {
                // A cancelled operation is reported as Canceled, not Failed.
                result.State = FacebookWebDialogState.FacebookWebDialogStateCanceled.ordinal();
            }
            else
            {
                result.State = FacebookWebDialogState.FacebookWebDialogStateFailed.ordinal();
            }

            // Store the error message
            result.Result = e.toString();
        }
        else
        {
            // Success requires a "request" entry in the result bundle; a bundle without one is
            // reported as Canceled, though its keys are still sent to native as JSON.
            String did_request = bundle.getString("request");

            if (did_request != null)
            {
                result.State = FacebookWebDialogState.FacebookWebDialogStateSuccessful.ordinal();
            }
            else
            {
                result.State = FacebookWebDialogState.FacebookWebDialogStateCanceled.ordinal();
            }

            JSONObject json = new JSONObject();
            // Every bundle entry is copied into the JSON object; an entry whose put throws is
            // logged and skipped, and the rest are kept.
            for (String key : bundle.keySet())
            {
                try
                {
                    Log.d(TAG, String.format("bundle %s -> %S", key, bundle.get(key)));
                    json.put(key, bundle.get(key));
                }
                catch (JSONException e1)
                {
                    Log.e(TAG, e1.toString());
                }
            }

            result.Result = json.toString();
        }

        // Native is called before the field is cleared, so a facebookShowWebDialog call made
        // during this callback still sees a dialog and returns 1.
        facebookWebDialogFinished(result);
        // Clearing the field lets the next facebookShowWebDialog call build a new dialog.
        m_CurrentDialog = null;
    }

    // ******************************************************************************
    // Implementation of native facing methods

    public int facebookStart(String app_id)
    {
        Log.d(TAG, "start");
        // The app id goes into the SDK's global settings before the helper is created.
        Settings.setApplicationId(app_id);
        // The helper receives this object as its session callback, so all session state changes
        // arrive in call.
        m_FacebookLifecycleHelper = new UiLifecycleHelper(MainActivity.GetInstance(), this);

        // Registration makes the main activity forward its lifecycle events to the activityOn
        // methods above.
        MainActivity.GetInstance().registerLifecycleListener(this);

        // The result is 0 on every call.
        return 0;
    }

    /**
     * Unregisters first, then runs pause, stop and destroy in that order on the helper before
     * dropping it; a second call finds it null and does nothing.
     */
    public void facebookStop()
    {
        Log.d(TAG, "stop");
        if (m_FacebookLifecycleHelper != null)
        {
            MainActivity.GetInstance().removeLifecycleListener(this);
            m_FacebookLifecycleHelper.onPause();
            m_FacebookLifecycleHelper.onStop();
            m_FacebookLifecycleHelper.onDestroy();
            m_FacebookLifecycleHelper = null;
        }
    }

    public void facebookLogin(String[] permissions)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            Log.d(TAG, "Logging in");

            // The array is copied into a list that can grow; an empty array logs in with just
            // "public_profile".
            List<String> pl = new ArrayList<String>(Arrays.asList(permissions));
            if (pl.isEmpty())
            {
                pl.add("public_profile");
            }

            // Holding the lock keeps a concurrent logout from swapping the active session during
            // the open.
            synchronized (m_Lock)
            {
                Session session = Session.getActiveSession();

                // An open or closed session is not opened a second time; a new active session is
                // opened with the login UI allowed. Otherwise the existing session opens for read
                // with the requested list, which is used only in this branch.
                if (session.isOpened() || session.isClosed())
                {
                    Session.openActiveSession(MainActivity.GetInstance(), true, this);
                }
                else
                {
                    session.openForRead(new Session.OpenRequest(MainActivity.GetInstance()).setPermissions(pl).setCallback(this));
                }

                // Stores the session fetched before the open; call overwrites it when the SDK
                // reports the result.
                m_CurrentSession = session;
            }
        }
    }

    public void facebookLogout()
    {
        synchronized (m_Lock)
        {
            if (m_FacebookLifecycleHelper != null)
            {
                Log.d(TAG, "logging out");
                // Uses the last known session and falls back to the SDK's active session if none
                // has been recorded.
                Session session = m_CurrentSession;
                if (session == null)
                {
                    session = Session.getActiveSession();
                }

                if (session != null)
                {
                    // Clears the token and its cached data, then installs a new unopened session
                    // so the next login takes the openForRead branch.
                    session.closeAndClearTokenInformation();
                    Session.setActiveSession(new Session(MainActivity.GetInstance()));
                }
            }
        }
    }

    /**
     * Returns, in input order, the names not found in the current session's permissions;
     * duplicates in the input are kept. For example, current [public_profile] and input
     * [public_profile, email] give [email]. The current session must be non-null, and both callers
     * check this.
     */
    private List<String> getNewPermissions(String[] permissions)
    {
        List<String> current_perms = m_CurrentSession.getPermissions();
        List<String> requested_perms = new ArrayList<String>();

        for (String perm : permissions)
        {
            if ( !current_perms.contains(perm))
            {
                requested_perms.add(perm);
            }
        }

        return requested_perms;
    }

    public void facebookRequestReadPermissions(String[] permissions)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            Session session = m_CurrentSession;
            // Nothing is requested unless there is a session and it is open.
            if (session != null && session.isOpened())
            {
                // Only request permissions not already granted
                List<String> perms = getNewPermissions(permissions);

                if (!perms.isEmpty())
                {
                    // Only missing permissions are requested, and an empty result sends no
                    // request.
                    session.requestNewReadPermissions(new Session.NewPermissionsRequest(MainActivity.GetInstance(), perms));
                }
            }
        }
    }

    /**
     * Same gating and filtering as the read variant, but asks the SDK for publish permissions
     * instead.
     */
    public void facebookRequestPublishPermissions(String[] permissions)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            Session session = m_CurrentSession;
            if (session != null && session.isOpened())
            {
                List<String> perms = getNewPermissions(permissions);
                if (!perms.isEmpty())
                {
                    // Reads the field here rather than the checked local copy.
                    m_CurrentSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(MainActivity.GetInstance(), perms));
                }
            }
        }
    }


    /**
     * Convert the incoming string array to a bundle for sending to Facebook.
     * We must handle embedded ["thing1", "thing2"] stuff.
     **/
    private Bundle makeParametersBundle(String[] parameters)
    {
        // The resulting bundle is shared by web dialogs, graph requests and app-event logging.
        Bundle bundle = new Bundle();

        Log.d(TAG, String.format("Got %d parameters",parameters.length));

        // Entries alternate key then value, so the array is expected to have even length; for an
        // odd length the final key has no value and reading parameters[i+1] goes past the end.
        for (int i = 0; i<parameters.length; i+= 2)
        {
            String key = parameters[i];
            String value = parameters[i+1];

            // A value beginning with "[" is parsed as a JSON array, and each element is stored as
            // text: for example ["a","b"] becomes {"a","b"}, and [1,2] becomes {"1","2"}.
            if ( value.startsWith("["))
            {
                try
                {
                    JSONArray array = new JSONArray(value);
                    Log.i(TAG, "Processing parameter as a " + array.length() + " elem array");
                    String[] values = new String[array.length()];
                    for (int j=0; j<array.length(); ++j)
                    {
                        values[j] = array.getString(j);
                    }

                    bundle.putStringArray(key, values);
                }
                catch (JSONException e)
                {
                    // If parsing fails, the raw text is stored as a plain string.
                    Log.e(TAG, e.toString());

                    bundle.putString(key, value);
                }
            }
            else
            {
                bundle.putString(key, value);
            }
            Log.d(TAG, parameters[i] + " -> " + parameters[i+1]);
        }

        return bundle;
    }

    public int facebookShowWebDialog(String action, String[] parameters)
    {
        // Returns 1 when nothing was shown, because the helper is null or a dialog is already
        // open, and 0 after a dialog is shown.
        int ret = 1;
        if (m_FacebookLifecycleHelper != null)
        {
            if (m_CurrentDialog == null)
            {
                // The dialog uses the current session, which may be null, together with the action
                // name and the converted parameters, and reports back to onComplete.
                WebDialog dialog = (new WebDialog.Builder(MainActivity.GetInstance(), m_CurrentSession, action, makeParametersBundle(parameters))).setOnCompleteListener(this).build();

                // Setting the window to full screen before show keeps the dialog full screen from
                // the moment it appears.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


                // Recorded before show, so the dialog is tracked by the time onComplete can clear
                // it.
                m_CurrentDialog = dialog;
                dialog.show();

                ret = 0;
            }
        }
        return ret;
    }

    /**
     * http_method 0 selects GET, 1 POST and 2 DELETE; any other value, for example 5, stays at the
     * GET default. Returns null while the helper is null.
     */
    public Request facebookGraphRequest(String path, int http_method, String[] parameters)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            HttpMethod http = HttpMethod.GET;
            if (http_method == 0)
            {
                http = HttpMethod.GET;
            }
            else if (http_method == 1)
            {
                http = HttpMethod.POST;
            }
            else if (http_method == 2)
            {
                http = HttpMethod.DELETE;
            }

            // The request has no session; facebookSendRequest binds one before sending.
            return new Request(null, path, makeParametersBundle(parameters), http);
        }
        else
        {
            return null;
        }
    }


    public Request facebookRESTRequest(String path, int http_method, String[] parameters)
    {
        return null;
    }

    /**
     * Returns null when the helper is null, when the file is missing or unreadable, or when the
     * SDK throws FileNotFoundException; each of the last two cases is logged.
     */
    public Request facebookUploadPhotoRequest(String path_to_file)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            Request request = null;
            File file = new File(path_to_file);

            if (file.exists() && file.canRead())
            {
                try
                {
                    // No session and no callback are given here; facebookSendRequest sets both.
                    request = Request.newUploadPhotoRequest(null, file, null);
                }
                catch (FileNotFoundException e)
                {
                    Log.e(TAG, e.toString());
                }
            }
            else
            {
                Log.e(TAG, "Failed to find: " + path_to_file);
            }

            return request;
        }
        else
        {
            return null;
        }
    }

    /**
     * Follows the same checks and null results as the photo upload, but builds a video upload
     * request.
     */
    public Request facebookUploadVideoRequest(String path_to_file)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            Request request = null;
            File file = new File(path_to_file);

            if (file.exists() && file.canRead())
            {
                try
                {
                    request = Request.newUploadVideoRequest(null, file, null);
                }
                catch (FileNotFoundException e)
                {
                    Log.e(TAG, e.toString());
                }
            }
            else
            {
                Log.e(TAG, "Failed to find: " + path_to_file);
            }

            return request;
        }
        else
        {
            return null;
        }
    }

    /**
     * req_tag comes back unchanged in FacebookResponse.UserData, so native can match a response to
     * its send; a null request, or a null helper, does nothing.
     */
    public void facebookSendRequest(final Request request, final long req_tag)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            if (request != null)
            {
                // The callback turns the SDK response into a FacebookResponse and hands it to
                // native.
                request.setCallback(new Request.Callback()
                {
                    @Override
                    public void onCompleted(Response response)
                    {
                        FacebookResponse callback = new FacebookResponse();
                        callback.UserData = req_tag;

                        FacebookRequestError error = response.getError();
                        // HasError decides which error fields are filled.
                        callback.HasError = (error != null);

                        Log.d(TAG, "Received response: " + response.toString());
                        if (callback.HasError)
                        {
                            callback.ErrorCode = error.getErrorCode();
                            callback.ErrorSubCode = error.getSubErrorCode();
                            // The category is sent as the ordinal of the SDK's own enum, so its
                            // meaning follows that enum's order.
                            callback.ErrorCategory = error.getCategory().ordinal();
                            callback.ErrorMessage = error.getErrorMessage();
                            callback.ErrorType = error.getErrorType();

                            Log.d(TAG, error.toString());
                        }
                        else
                        {
                            // On success, zeros and "SUCCESS" are filled in so native never gets
                            // null error fields.
                            callback.ErrorCode = 0;
                            callback.ErrorSubCode = 0;
                            callback.ErrorCategory = 0;
                            callback.ErrorMessage = "SUCCESS";
                            callback.ErrorType = "SUCCESS";

                        }

                        // A single graph object is sent as its JSON text; a list is wrapped as
                        // {"array":[...]}. If there is neither, JSONResponse stays null.
                        if (response.getGraphObject() != null)
                        {
                            callback.JSONResponse = response.getGraphObject().getInnerJSONObject().toString();
                        }
                        else if (response.getGraphObjectList() != null)
                        {
                            JSONArray array = response.getGraphObjectList().getInnerJSONArray();
                            JSONObject temp   = new JSONObject();
                            try
                            {
                                temp.put("array", array);
                            }
                            catch (JSONException e)
                            {
                            }

                            callback.JSONResponse = temp.toString();
                        }

                        // The next and previous page requests come from the SDK's paging data and
                        // may be null; native can send them back through facebookSendRequest.
                        callback.NextPageRequest = response.getRequestForPagedResults(Response.PagingDirection.NEXT);
                        callback.PreviousPageRequest = response.getRequestForPagedResults(Response.PagingDirection.PREVIOUS);

                        // Each sent request produces exactly one native completion call, on
                        // success or error.
                        facebookRequestCompleted(callback);
                    }
                });

                // Now send the request off to Facebook.
                // The access token parameter is removed before sending the request.
                Bundle parameters = request.getParameters();
                parameters.remove("access_token");
                request.setParameters(parameters);

                Session session = m_CurrentSession;
                // m_CurrentSession is null until the first login or session callback.
                if ( session == null || !session.isOpened() )
                {
                    // There isn't a valid session, so we need to go and open one, and then send off this request later on
                    Session.openActiveSession(MainActivity.GetInstance(), true, this);
                    // The request stays in the queue until a later session callback reports an
                    // open state, at which point call sends it.
                    m_PendingRequests.add(request);
                }
                else
                {
                    Log.d(TAG, "Sending request: " + session.toString());
                    // Binds the open session and sends the request asynchronously; the callback
                    // above runs when it finishes.
                    request.setSession(m_CurrentSession);
                    new RequestAsyncTask(request).execute();
                }
            }
        }
    }


    /***************************************************************************************/
    /**                                                                                    */
    /** AppEvents                                                                          */
    /**                                                                                    */
    /***************************************************************************************/


    void facebookAppEventsLogEvent(String eventName, String[] parameters)
    {
        // Parameters go through makeParametersBundle, so "[...]" values are logged as string
        // arrays.
        if (m_FacebookLifecycleHelper != null)
        {
            m_FacebookLifecycleHelper.getAppEventsLogger().logEvent(eventName, makeParametersBundle(parameters));
        }
    }

    void facebookAppEventsLogEventWithValueToSum(String eventName, float valueToSum, String[] parameters)
    {

        if (m_FacebookLifecycleHelper != null)
        {
            // valueToSum is passed as the numeric amount the SDK adds up for this event.
            m_FacebookLifecycleHelper.getAppEventsLogger().logEvent(eventName, valueToSum, makeParametersBundle(parameters));
        }
    }

    void facebookAppEventsLogPurchase(float amount, String currencyCode, String[] parameters)
    {
        if (m_FacebookLifecycleHelper != null)
        {
            // The %f format prints six decimals, but only in this log line.
            Log.d(TAG, String.format("Logging purchase for %f %s to facebook", amount, currencyCode));
            // The float's shortest decimal text is used, so 0.99f is logged as 0.99.
            // Currency.getInstance throws for an unknown or null code.
            m_FacebookLifecycleHelper.getAppEventsLogger().logPurchase(new BigDecimal(Float.toString(amount)), Currency.getInstance(currencyCode), makeParametersBundle(parameters));
        }
    }

    /***************************************************************************************/
    /**                                                                                    */
    /** Types used by the native stuff.                                                    */
    /**                                                                                    */
    /***************************************************************************************/

    public enum FacebookSessionState
    {
        /**
         * Native receives these as ordinals 0 to 6 in this order through
         * FacebookSessionData.State, so inserting or reordering entries changes the numbers.
         */
        FacebookSessionStateCreated,
        FacebookSessionStateCreatedTokenLoaded,
        FacebookSessionStateOpening,
        FacebookSessionStateOpened,
        FacebookSessionStateOpenedTokenUpdated,
        FacebookSessionStateClosedLoginFailed,
        FacebookSessionStateClosed
    }

    /**
     * A snapshot built by call for each session callback and passed to facebookSessionUpdated.
     */
    public class FacebookSessionData
    {
        public int State;
        /**
         * Null unless the session is in an open state.
         */
        public String AuthToken;
        public String[] Permissions;
        /**
         * The exception's toString text, or null when the callback carried no exception.
         */
        public String ErrorMessage;
    }

    public class FacebookResponse
    {
        /**
         * The req_tag given to facebookSendRequest, returned unchanged.
         */
        public long UserData;
        public boolean HasError;
        public int ErrorCode;
        public int ErrorSubCode;
        public int ErrorCategory;
        public String ErrorMessage;
        public String ErrorType;

        /**
         * JSON text of the graph object or of the wrapped list, or null when the response had
         * neither.
         */
        public String JSONResponse;

        /**
         * Requests for the adjacent pages of a paged result, or null when the SDK gives none.
         */
        public Request NextPageRequest;
        public Request PreviousPageRequest;
    }

    public enum FacebookRequestErrorCategory
    {
        FacebookRequestErrorCategoryAuthRetry,
        FacebookRequestErrorCategoryReopenSession,
        FacebookRequestErrorCategoryPermission,
        FacebookRequestErrorCategoryServer,
        FacebookRequestErrorCategoryThrottling,
        FacebookRequestErrorCategoryOther,
        FacebookRequestErrorCategoryBadRequest,
        FacebookRequestErrorCategoryClient
    };

    /**
     * Sent to native as ordinals 0, 1 and 2 through FacebookWebDialogResult.State.
     */
    public enum FacebookWebDialogState
    {
        FacebookWebDialogStateSuccessful,
        FacebookWebDialogStateCanceled,
        FacebookWebDialogStateFailed
    }

    public class FacebookWebDialogResult
    {
        public int State;
        /**
         * The exception text on cancel or failure, or the JSON of the dialog's result bundle
         * otherwise.
         */
        public String Result;
    }


    /***************************************************************************************/
    /**                                                                                    */
    /** Native Callbacks                                                                   */
    /**                                                                                    */
    /***************************************************************************************/

    native void facebookSessionUpdated(FacebookSessionData state);
    /**
     * Implemented in native code; called once per request sent through facebookSendRequest.
     */
    native void facebookRequestCompleted(FacebookResponse response);
    native void facebookWebDialogFinished(FacebookWebDialogResult result);
    /**
     * Receives the JSON built from the launch intent in activityOnResume.
     */
    native void facebookAppRequestReceived(String info);
}
