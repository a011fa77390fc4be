/*
 * Base class for a platform-specific game SDK adapter. It defines the public entry points (init,
 * login, pay, logout, exit, role creation, entering the game, level updates) and forwards Activity
 * lifecycle callbacks. Lifecycle methods log and then fan out to registered hooks. The role and
 * game methods merge non-empty fields into the static User fields, run an overridable subclass
 * step, then notify hooks. Each event keeps its own hook list, created in the constructor. The
 * login, pay and logout notify methods are public but never called from this class, so whoever
 * implements or drives those flows must fire them.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevel.helper.Listener;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.collect.Active;
import com.taltevel.helper.expand.ActivityLifecycleObservable;
import com.taltevel.helper.expand.CreateRoleObservable;
import com.taltevel.helper.expand.EnterGameObservable;
import com.taltevel.helper.expand.LoginObservable;
import com.taltevel.helper.expand.LogoutObservable;
import com.taltevel.helper.expand.PayObservable;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook.ActivityDestroyHook;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook.ActivityNewIntentHook;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook.ActivityPauseHook;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook.ActivityResultHook;
import com.taltevel.helper.expand.hook.ActivityLifecycleHook.ActivityStopHook;
import com.taltevel.helper.expand.hook.CreateRoleHook;
import com.taltevel.helper.expand.hook.EnterGameHook;
import com.taltevel.helper.expand.hook.LoginHook;
import com.taltevel.helper.expand.hook.LoginHook.LoginFailedHook;
import com.taltevel.helper.expand.hook.LoginHook.LoginSuccessHook;
import com.taltevel.helper.expand.hook.LogoutHook;
import com.taltevel.helper.expand.hook.PayHook;
import com.taltevel.helper.expand.hook.PayHook.PayBeforeHook;
import com.taltevel.helper.modle.CreateRoleParams;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.InitParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.modle.RoleUpdateParams;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds every hook list, and the lists are plain unsynchronized ArrayLists. A hook
 * must not add or remove a hook of the same event from inside its own callback, because the
 * for-each loop in the notify method would then throw ConcurrentModificationException.
 */
public abstract class BaseInterface implements ActivityLifecycleObservable.ActivityCreate, ActivityLifecycleObservable.ActivityStart, ActivityLifecycleObservable.ActivityRestart, ActivityLifecycleObservable.ActivityResume, ActivityLifecycleObservable.ActivityResult, ActivityLifecycleObservable.ActivityNewIntent, ActivityLifecycleObservable.ActivityPause, ActivityLifecycleObservable.ActivityStop, ActivityLifecycleObservable.ActivityDestroy, CreateRoleObservable, EnterGameObservable, LoginObservable.LoginBefore, LoginObservable.LoginSuccess, LoginObservable.LoginFailed, LogoutObservable, PayObservable.PayBefore, PayObservable.PaySuccess, PayObservable.PayFailed, ActivityLifecycleObservable.RequestPermissionsResult {

    /**
     * The hook fan-out lives in this base method, so a subclass that overrides it must call super
     * or the create hooks stop firing.
     */
    public void onCreate(Activity activity) {
        Logger.d("Execute onCreate method. activity=" + activity);

        notifyActivityCreate(activity);
    }

    /**
     * Same pattern as onCreate: log, then pass the activity unchanged to every restart hook.
     */
    public void onRestart(Activity activity) {
        Logger.d("Execute onRestart method. activity=" + activity);

        notifyActivityRestart(activity);
    }

    /**
     * Start hooks receive the same Activity reference the caller passed in. No null check is made.
     */
    public void onStart(Activity activity) {
        Logger.d("Execute onStart method. activity=" + activity);

        notifyActivityStart(activity);
    }

    /**
     * Resume hooks run in the order they were registered.
     */
    public void onResume(Activity activity) {
        Logger.d("Execute onResume method. activity=" + activity);

        notifyActivityResume(activity);
    }

    /**
     * Overriding without calling super would silence every pause hook.
     */
    public void onPause(Activity activity) {
        Logger.d("Execute onPause method. activity=" + activity);

        notifyActivityPause(activity);
    }

    /**
     * Only stop hooks are notified here. Destroy has its own list and is not implied.
     */
    public void onStop(Activity activity) {
        Logger.d("Execute onStop method. activity=" + activity);

        notifyActivityStop(activity);
    }

    /**
     * Only the Intent is passed along, so new-intent hooks get no Activity reference and must keep
     * one themselves if they need it.
     */
    public void onNewIntent(Intent intent) {
        Logger.d("Execute onNewIntent method. intent=" + intent);

        notifyActivityNewIntent(intent);
    }

    /**
     * All three arguments go to the hooks untouched. A null data Intent is logged as "null" by
     * string concatenation and passed on as null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("Execute onActivityResult method. requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        notifyActivityResult(requestCode, resultCode, data);
    }

    /**
     * Concatenating the two arrays logs their default Object.toString form (type plus hash), not
     * their contents, so the log cannot show which permissions were granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("Execute onRequestPermissionsResult method. requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);

        notifyRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Destroy hooks are notified, but they stay registered afterwards. Nothing here clears the
     * lists.
     */
    public void onDestroy(Activity activity) {
        Logger.d("Execute onDestroy method. activity=" + activity);

        notifyActivityDestroy(activity);
    }

    /**
     * Subclasses implement the actual login. Nothing in this class calls notifyLoginBefore,
     * notifyLoginSuccess or notifyLoginFailed, so the implementation is where those hooks get
     * fired, if at all.
     */
    public abstract void TALTEVELLogin(Activity activity, LoginParams params, Listener.LoginListener loginListener);

    /**
     * Implementations fire notifyLogout themselves. The base never calls it.
     */
    public abstract void TALTEVELLogout(final Activity activity, String param, Listener.LogoutListener logoutListener);

    /**
     * The subclass decides whether and when notifyPayBefore, notifyPaySuccess and notifyPayFailed
     * run around the payment.
     */
    public abstract void TALTEVELPay(final Activity activity, final PayParams params, Listener.PayListener payListener);

    /**
     * Final, so subclasses cannot skip the checks below. They customise only onInit. A null
     * initParams throws NullPointerException on the toString call, before any other step runs.
     */
    public final void TALTEVELInit(final Activity activity, final InitParams initParams, final Listener.InitListener initListener) {
        Logger.d("call init method -> params: " + initParams.toString() + ",  listener: " + initListener);
        // User.gameId is read as it stands at call time, so whatever sets it must run before init.
        Active.check(activity, User.gameId);
        // The SD permission check runs only when the log mode is 2 or higher. For example, a mode
        // of 1 skips it, while 2 or 3 runs it.
        if (Logger.getLogMode() >= 2) {
            AppUtils.checkSDPermission(activity);
        }
        // onInit is always the last step, after the logging and checks, and receives the listener
        // unchanged.
        onInit(activity, initParams, initListener);
    }

    /**
     * Exit handling is left entirely to the subclass. No hook list exists for it.
     */
    public abstract void TALTEVELExit(final Activity activity, Listener.ExitListener exitListener);

    /**
     * Merges role-creation data into the static User fields. Null or empty strings
     * (TextUtils.isEmpty is true for both) and a zero time leave the earlier value in place, so a
     * field cannot be cleared through this call. For example, with User.serverName "S1" and params
     * serverName "", the value stays "S1".
     */
    public final void TALTEVELCreateRole(CreateRoleParams params) {
        Logger.d("call createRole method -> params: " + params.toString());

        //用户信息
        if (!TextUtils.isEmpty(params.getUserId())) {
            User.userId = params.getUserId();
        }

        if (!TextUtils.isEmpty(params.getChannelUserId())) {
            User.channelUserId = params.getChannelUserId();
        }

        //服务器信息
        if (!TextUtils.isEmpty(params.getServerId())) {
            User.serverId = params.getServerId();
        }
        if (!TextUtils.isEmpty(params.getServerName())) {
            User.serverName = params.getServerName();
        }

        //角色信息
        if (!TextUtils.isEmpty(params.getRoleId())) {
            User.roleId = params.getRoleId();
        }
        if (!TextUtils.isEmpty(params.getRoleName())) {
            User.roleName = params.getRoleName();
        }
        // A createRoleTime of 0 counts as not supplied.
        if (params.getCreateRoleTime() != 0) {
            User.createRoleTime = params.getCreateRoleTime();
        }
        if (!TextUtils.isEmpty(params.getRoleCareer())) {
            // The career given at role creation is stored in User.roleProfession, while
            // TALTEVELEnterGame writes its career into User.roleCareer, so the two calls fill
            // different fields.
            User.roleProfession = params.getRoleCareer();
        }
        // The subclass step runs before the hooks, so by the time hooks run, User is already
        // merged and the subclass work is done.
        createRole();
        notifyCreateRole(params);
    }

    /**
     * Empty by default. An override sees User already updated from the params.
     */
    protected void createRole() {

    }

    /**
     * The log line concatenates params directly, so a null params is logged as "null" and then
     * throws NullPointerException at the first getter. The merge rule matches TALTEVELCreateRole
     * but covers more fields.
     */
    public final void TALTEVELEnterGame(EnterGameParams params) {
        Logger.d("call enterGame method -> params: " + params);

        if (!TextUtils.isEmpty(params.getUserId())) {
            User.userId = params.getUserId();
        }


        if (!TextUtils.isEmpty(params.getChannelUserId())) {
            User.channelUserId = params.getChannelUserId();
        }

        //服务器信息
        if (!TextUtils.isEmpty(params.getServerId())) {
            User.serverId = params.getServerId();
        }
        if (!TextUtils.isEmpty(params.getServerName())) {
            User.serverName = params.getServerName();
        }

        //角色信息
        if (!TextUtils.isEmpty(params.getRoleId())) {
            User.roleId = params.getRoleId();
        }
        if (!TextUtils.isEmpty(params.getRoleName())) {
            User.roleName = params.getRoleName();
        }

        // A level of 0 means "not supplied". For example, with User.roleLevel at 12, a params
        // level of 0 keeps 12, while 13 replaces it.
        if (params.getRoleLevel() != 0) {
            User.roleLevel = params.getRoleLevel();
        }
        // The VIP level goes into User.roleVip, the same field TALTEVELUpdateLevel writes.
        if (params.getVipLevel() != 0) {
            User.roleVip = params.getVipLevel();
        }

        if (!TextUtils.isEmpty(params.getRoleUnion())) {
            User.roleUnion = params.getRoleUnion();
        }
        // The balance is a string here, so an empty or null value keeps the previous balance
        // rather than setting it to zero.
        if (!TextUtils.isEmpty(params.getRoleBalance())) {
            User.roleBalance = params.getRoleBalance();
        }

        // This is the User.roleCareer field, separate from the roleProfession filled at role
        // creation.
        if (!TextUtils.isEmpty(params.getRoleCareer())) {
            User.roleCareer = params.getRoleCareer();
        }

        if (!TextUtils.isEmpty(params.getRoleGender())) {
            User.roleGender = params.getRoleGender();
        }

        if (!TextUtils.isEmpty(params.getRoleFaction())) {
            User.roleFaction = params.getRoleFaction();
        }

        // Entering the game can also supply the creation time. As elsewhere, 0 leaves the stored
        // value alone.
        if (params.getCreateRoleTime() != 0) {
            User.createRoleTime = params.getCreateRoleTime();
        }

        // Same order as role creation: the subclass step first, then the enter-game hooks.
        enterGame();
        notifyEnterGame(params);
    }

    /**
     * No-op unless overridden. It is called after the merge and before the enter-game hooks.
     */
    protected void enterGame() {

    }

    /**
     * Updates only the role identity, level, VIP, union and balance fields, with the same
     * empty-or-zero-means-keep rule. Unlike create and enter, it notifies no hooks.
     */
    public final void TALTEVELUpdateLevel(RoleUpdateParams params) {
        Logger.d("call UpdateLevel -> params: " + params.toString());

        if (!TextUtils.isEmpty(params.getRoleId())) {
            User.roleId = params.getRoleId();
        }
        if (!TextUtils.isEmpty(params.getRoleName())) {
            User.roleName = params.getRoleName();
        }

        // A zero level leaves User.roleLevel as it was, so a level cannot be reset to 0 through
        // this path.
        if (params.getRoleLevel() != 0) {
            User.roleLevel = params.getRoleLevel();
        }
        if (params.getVipLevel() != 0) {
            User.roleVip = params.getVipLevel();
        }

        if (!TextUtils.isEmpty(params.getRoleUnion())) {
            User.roleUnion = params.getRoleUnion();
        }
        if (!TextUtils.isEmpty(params.getRoleBalance())) {
            User.roleBalance = params.getRoleBalance();
        }
        // Called after the merge, so an override reads the updated User values.
        updatelevel();
    }

    /**
     * Empty default. Without an override, a level update only changes the User fields.
     */
    protected void updatelevel() {

    }

    /**
     * Reached only through TALTEVELInit, after the activation and permission checks.
     */
    protected abstract void onInit(final Activity activity, final InitParams initParams, final Listener.InitListener initListener);

    /**
     * The default only logs. Platforms with a user center override it.
     */
    public void TALTEVELUserCenter(Activity activity, String param) {
        Logger.d("call userCenter method -> params: " + param);
    }

    /**
     * The default does nothing beyond logging.
     */
    public void TALTEVELEnterBBS(Activity activity, String param) {
        Logger.d("call enterBBS method -> params: " + param);
    }

    /**
     * One list per event. They are package-private, filled by the add methods, and are non-null
     * once the constructor has run.
     */
    List<ActivityLifecycleHook.ActivityCreateHook> activityCreateHooks;
    List<ActivityLifecycleHook.ActivityStartHook> activityStartHooks;
    List<ActivityLifecycleHook.ActivityRestartHook> activityRestartHooks;
    List<ActivityLifecycleHook.ActivityResumeHook> activityResumeHooks;
    List<ActivityResultHook> activityResultHooks;
    List<ActivityNewIntentHook> activityNewIntentHooks;
    List<ActivityPauseHook> activityPauseHooks;
    List<ActivityStopHook> activityStopHooks;
    List<ActivityDestroyHook> activityDestroyHooks;
    List<ActivityLifecycleHook.RequestPermissionsResultHook> requestPermissionsResultHooks;
    List<CreateRoleHook> createRoleHooks;
    List<EnterGameHook> enterGameHooks;
    List<PayHook.PayFailedHook> payFailedHooks;
    List<PayHook.PaySuccessHook> paySuccessHooks;
    List<PayBeforeHook> payBeforeHooks;
    List<LogoutHook> logoutHooks;
    List<LoginFailedHook> loginFailedHooks;
    List<LoginSuccessHook> loginSuccessHooks;
    List<LoginHook.LoginBeforeHook> loginBeforeHooks;


    /**
     * Superclass constructors run first, so a subclass constructor can already register hooks on
     * these lists.
     */
    public BaseInterface() {
        activityCreateHooks = new ArrayList<>();
        activityStartHooks = new ArrayList<>();
        activityRestartHooks = new ArrayList<>();
        activityResumeHooks = new ArrayList<>();
        activityResultHooks = new ArrayList<>();
        activityNewIntentHooks = new ArrayList<>();
        activityPauseHooks = new ArrayList<>();
        activityStopHooks = new ArrayList<>();
        activityDestroyHooks = new ArrayList<>();
        requestPermissionsResultHooks = new ArrayList<>();
        createRoleHooks = new ArrayList<>();
        enterGameHooks = new ArrayList<>();
        payFailedHooks = new ArrayList<>();
        paySuccessHooks = new ArrayList<>();
        payBeforeHooks = new ArrayList<>();
        logoutHooks = new ArrayList<>();
        loginFailedHooks = new ArrayList<>();
        loginSuccessHooks = new ArrayList<>();
        loginBeforeHooks = new ArrayList<>();
    }

    //=========ActivityCreate Hook=============start

    @Override
    public void addActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreateHook) {
        // contains compares with equals, so registering the same hook twice leaves one entry and
        // it is notified once.
        if (!activityCreateHooks.contains(activityCreateHook)) {
            activityCreateHooks.add(activityCreateHook);
        }
    }

    @Override
    public void removeActivityCreate(ActivityLifecycleHook.ActivityCreateHook activityCreateHook) {
        // Removing a hook that was never added does nothing. Because add prevents duplicates, a
        // single remove takes the hook out completely.
        if (activityCreateHooks.contains(activityCreateHook)) {
            activityCreateHooks.remove(activityCreateHook);
        }
    }

    /**
     * Hooks run in registration order. An exception in one skips the rest and propagates to the
     * caller of onCreate.
     */
    @Override
    public void notifyActivityCreate(Activity activity) {
        for (ActivityLifecycleHook.ActivityCreateHook hook : activityCreateHooks) {
            hook.onCreate(activity);
        }
    }

    //=========ActivityCreate Hook=============end


    //=========ActivityStart Hook=============start
    @Override
    public void addActivityStart(ActivityLifecycleHook.ActivityStartHook activityStartHook) {
        // The same no-duplicate rule applies to start hooks.
        if (!activityStartHooks.contains(activityStartHook)) {
            activityStartHooks.add(activityStartHook);
        }
    }

    @Override
    public void removeActivityStart(ActivityLifecycleHook.ActivityStartHook activityStartHook) {
        if (activityStartHooks.contains(activityStartHook)) {
            activityStartHooks.remove(activityStartHook);
        }
    }

    @Override
    public void notifyActivityStart(Activity activity) {
        // Called from onStart with the same activity.
        for (ActivityLifecycleHook.ActivityStartHook hook : activityStartHooks) {
            hook.onStart(activity);
        }
    }

    //=========ActivityStart Hook=============end

    //=========ActivityRestart Hook=============start
    @Override
    public void addActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestartHook) {
        // Restart hooks follow the same equals-based duplicate check.
        if (!activityRestartHooks.contains(activityRestartHook)) {
            activityRestartHooks.add(activityRestartHook);
        }
    }

    @Override
    public void removeActivityRestart(ActivityLifecycleHook.ActivityRestartHook activityRestartHook) {
        if (activityRestartHooks.contains(activityRestartHook)) {
            activityRestartHooks.remove(activityRestartHook);
        }
    }

    @Override
    public void notifyActivityRestart(Activity activity) {
        // An empty list makes this a no-op.
        for (ActivityLifecycleHook.ActivityRestartHook hook : activityRestartHooks) {
            hook.onRestart(activity);
        }
    }

    //=========ActivityRestart Hook=============end

    //=========ActivityResume Hook=============start

    @Override
    public void addActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResumeHook) {
        // A hook added while the activity is already resumed is not called back for that earlier
        // resume.
        if (!activityResumeHooks.contains(activityResumeHook)) {
            activityResumeHooks.add(activityResumeHook);
        }
    }

    @Override
    public void removeActivityResume(ActivityLifecycleHook.ActivityResumeHook activityResumeHook) {
        if (activityResumeHooks.contains(activityResumeHook)) {
            activityResumeHooks.remove(activityResumeHook);
        }
    }

    @Override
    public void notifyActivityResume(Activity activity) {
        // Iterates a snapshot-free ArrayList, so the list must not change during this loop.
        for (ActivityLifecycleHook.ActivityResumeHook hook : activityResumeHooks) {
            hook.onResume(activity);
        }
    }

    //=============ActivityResume Hook=============end


    //=========ActivityResult Hook=============start
    @Override
    public void addActivityResult(ActivityResultHook activityResultHook) {
        // Result hooks are deduplicated by equals, like the others.
        if (!activityResultHooks.contains(activityResultHook)) {
            activityResultHooks.add(activityResultHook);
        }
    }

    @Override
    public void removeActivityResult(ActivityResultHook activityResultHook) {
        if (activityResultHooks.contains(activityResultHook)) {
            activityResultHooks.remove(activityResultHook);
        }
    }

    @Override
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result hook sees every result. Filtering by requestCode is left to each hook.
        for (ActivityResultHook hook : activityResultHooks) {
            hook.onActivityResult(requestCode, resultCode, data);
        }
    }
    //=========ActivityResult Hook=============end

    //=========ActivityNewIntent Hook=============start
    @Override
    public void addActivityNewIntent(ActivityNewIntentHook activityNewIntentHook) {
        // New-intent hooks share the same duplicate rule.
        if (!activityNewIntentHooks.contains(activityNewIntentHook)) {
            activityNewIntentHooks.add(activityNewIntentHook);
        }
    }

    @Override
    public void removeActivityNewIntent(ActivityNewIntentHook activityNewIntentHook) {
        if (activityNewIntentHooks.contains(activityNewIntentHook)) {
            activityNewIntentHooks.remove(activityNewIntentHook);
        }
    }

    @Override
    public void notifyActivityNewIntent(Intent intent) {
        // A null intent is passed to each hook as is.
        for (ActivityNewIntentHook hook : activityNewIntentHooks) {
            hook.onNewIntent(intent);
        }
    }

    //=========ActivityNewIntent Hook=============end
    //=========ActivityPause Hook=============

    @Override
    public void addActivityPause(ActivityPauseHook activityPauseHook) {
        // Pause hooks are kept in insertion order.
        if (!activityPauseHooks.contains(activityPauseHook)) {
            activityPauseHooks.add(activityPauseHook);
        }
    }

    @Override
    public void removeActivityPause(ActivityPauseHook activityPauseHook) {
        if (activityPauseHooks.contains(activityPauseHook)) {
            activityPauseHooks.remove(activityPauseHook);
        }
    }

    @Override
    public void notifyActivityPause(Activity activity) {
        // Runs from onPause. The order matches registration.
        for (ActivityPauseHook hook : activityPauseHooks) {
            hook.onPause(activity);
        }
    }

    //=========ActivityPause Hook=============end

    //=========ActivityStop Hook===============start
    @Override
    public void addActivityStop(ActivityStopHook activityStopHook) {
        // Stop hooks follow the same duplicate rule.
        if (!activityStopHooks.contains(activityStopHook)) {
            activityStopHooks.add(activityStopHook);
        }
    }

    @Override
    public void removeActivityStop(ActivityStopHook activityStopHook) {
        if (activityStopHooks.contains(activityStopHook)) {
            activityStopHooks.remove(activityStopHook);
        }
    }

    @Override
    public void notifyActivityStop(Activity activity) {
        // An exception in one stop hook prevents the later ones from running.
        for (ActivityStopHook hook : activityStopHooks) {
            hook.onStop(activity);
        }
    }
    //=========ActivityStop Hook===============end
    //=========ActivityDestroy Hook===============start

    @Override
    public void addActivityDestroy(ActivityDestroyHook activityDestroyHook) {
        // Destroy hooks are kept until removed explicitly.
        if (!activityDestroyHooks.contains(activityDestroyHook)) {
            activityDestroyHooks.add(activityDestroyHook);
        }
    }

    @Override
    public void removeActivityDestroy(ActivityDestroyHook activityDestroyHook) {
        if (activityDestroyHooks.contains(activityDestroyHook)) {
            activityDestroyHooks.remove(activityDestroyHook);
        }
    }

    @Override
    public void notifyActivityDestroy(Activity activity) {
        // Destroy hooks stay in the list after this runs. A hook that should fire only once must
        // remove itself outside this loop.
        for (ActivityDestroyHook hook : activityDestroyHooks) {
            hook.onDestroy(activity);
        }
    }

    //=========ActivityDestroy Hook=============end

    //======RequestPermissionsResult Hook======start
    @Override
    public void addRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResultHook) {
        // Permission-result hooks are deduplicated by equals.
        if (!requestPermissionsResultHooks.contains(requestPermissionsResultHook)) {
            requestPermissionsResultHooks.add(requestPermissionsResultHook);
        }
    }

    @Override
    public void removeRequestPermissionsResult(ActivityLifecycleHook.RequestPermissionsResultHook requestPermissionsResultHook) {
        if (requestPermissionsResultHooks.contains(requestPermissionsResultHook)) {
            requestPermissionsResultHooks.remove(requestPermissionsResultHook);
        }
    }

    @Override
    public void notifyRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The same arrays go to every hook, so a hook that changes an element changes what later
        // hooks see.
        for (ActivityLifecycleHook.RequestPermissionsResultHook hook : requestPermissionsResultHooks) {
            hook.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //======RequestPermissionsResult Hook======end


    @Override
    public void addCreateRole(CreateRoleHook createRoleHook) {
        // Role-creation hooks are stored once each.
        if (!createRoleHooks.contains(createRoleHook)) {
            createRoleHooks.add(createRoleHook);
        }
    }

    @Override
    public void removeCreateRole(CreateRoleHook createRoleHook) {
        if (createRoleHooks.contains(createRoleHook)) {
            createRoleHooks.remove(createRoleHook);
        }
    }

    @Override
    public void notifyCreateRole(CreateRoleParams createRoleParams) {
        // Hooks get the params object passed to TALTEVELCreateRole, not the merged User values, so
        // a field left empty in params stays empty for the hook.
        for (CreateRoleHook hook : createRoleHooks) {
            hook.createRole(createRoleParams);
        }
    }

    @Override
    public void addEnterGame(EnterGameHook enterGameHook) {
        // Enter-game hooks follow the same duplicate rule.
        if (!enterGameHooks.contains(enterGameHook)) {
            enterGameHooks.add(enterGameHook);
        }
    }

    @Override
    public void removeEnterGame(EnterGameHook enterGameHook) {
        if (enterGameHooks.contains(enterGameHook)) {
            enterGameHooks.remove(enterGameHook);
        }
    }

    @Override
    public void notifyEnterGame(EnterGameParams enterGameParams) {
        // As with role creation, hooks see the raw params rather than the merged User fields.
        for (EnterGameHook hook : enterGameHooks) {
            hook.enterGame(enterGameParams);
        }
    }

    @Override
    public void addPayFailed(PayHook.PayFailedHook payFailedHook) {
        // Pay-failed hooks are stored once each.
        if (!payFailedHooks.contains(payFailedHook)) {
            payFailedHooks.add(payFailedHook);
        }
    }

    @Override
    public void removePayFailed(PayHook.PayFailedHook payFailedHook) {
        if (payFailedHooks.contains(payFailedHook)) {
            payFailedHooks.remove(payFailedHook);
        }
    }

    /**
     * Never called inside this class. The pay implementation must call it with the failure
     * message.
     */
    @Override
    public void notifyPayFailed(String msg) {
        for (PayHook.PayFailedHook hook : payFailedHooks) {
            hook.onPayFailed(msg);
        }
    }

    @Override
    public void addPaySuccess(PayHook.PaySuccessHook paySuccessHook) {
        // Success hooks follow the same equals-based duplicate check.
        if (!paySuccessHooks.contains(paySuccessHook)) {
            paySuccessHooks.add(paySuccessHook);
        }
    }

    @Override
    public void removePaySuccess(PayHook.PaySuccessHook paySuccessHook) {
        if (paySuccessHooks.contains(paySuccessHook)) {
            paySuccessHooks.remove(paySuccessHook);
        }
    }

    /**
     * Only fires if the pay flow calls it, passing the PayInfo unchanged to every hook.
     */
    @Override
    public void notifyPaySuccess(PayInfo pay) {
        for (PayHook.PaySuccessHook hook : paySuccessHooks) {
            hook.onPaySuccess(pay);
        }
    }


    @Override
    public void addPayBefore(PayHook.PayBeforeHook payBeforeHook) {
        // Pay-before hooks are stored once each.
        if (!payBeforeHooks.contains(payBeforeHook)) {
            payBeforeHooks.add(payBeforeHook);
        }
    }

    @Override
    public void removePayBefore(PayHook.PayBeforeHook payBeforeHook) {
        if (payBeforeHooks.contains(payBeforeHook)) {
            payBeforeHooks.remove(payBeforeHook);
        }
    }

    /**
     * Nothing here ties this to TALTEVELPay. The implementation decides whether it runs before the
     * payment starts.
     */
    @Override
    public void notifyPayBefore(PayParams payParams) {
        for (PayHook.PayBeforeHook hook : payBeforeHooks) {
            hook.onPayBefore(payParams);
        }
    }


    @Override
    public void addLogout(LogoutHook logoutHook) {
        // Logout hooks are deduplicated by equals.
        if (!logoutHooks.contains(logoutHook)) {
            logoutHooks.add(logoutHook);
        }
    }

    @Override
    public void removeLogout(LogoutHook logoutHook) {
        if (logoutHooks.contains(logoutHook)) {
            logoutHooks.remove(logoutHook);
        }
    }

    /**
     * Takes no arguments, so logout hooks receive no context about which user or activity logged
     * out.
     */
    @Override
    public void notifyLogout() {
        for (LogoutHook hook : logoutHooks) {
            hook.onLogout();
        }
    }


    @Override
    public void addLoginFailed(LoginFailedHook loginFailedHook) {
        // Login-failed hooks are stored once each.
        if (!loginFailedHooks.contains(loginFailedHook)) {
            loginFailedHooks.add(loginFailedHook);
        }
    }

    @Override
    public void removeLoginFailed(LoginFailedHook loginFailedHook) {
        if (loginFailedHooks.contains(loginFailedHook)) {
            loginFailedHooks.remove(loginFailedHook);
        }
    }

    /**
     * The same message string reaches every failed hook, in registration order.
     */
    @Override
    public void notifyLoginFailed(String msg) {
        for (LoginFailedHook hook : loginFailedHooks) {
            hook.onLoginFailed(msg);
        }
    }


    @Override
    public void addLoginSuccess(LoginSuccessHook loginSuccessHook) {
        // Success hooks follow the same duplicate rule.
        if (!loginSuccessHooks.contains(loginSuccessHook)) {
            loginSuccessHooks.add(loginSuccessHook);
        }
    }

    @Override
    public void removeLoginSuccess(LoginSuccessHook loginSuccessHook) {
        if (loginSuccessHooks.contains(loginSuccessHook)) {
            loginSuccessHooks.remove(loginSuccessHook);
        }
    }

    /**
     * Every success hook receives the same AuthInfo object.
     */
    @Override
    public void notifyLoginSuccess(AuthInfo authInfo) {
        for (LoginSuccessHook hook : loginSuccessHooks) {
            hook.onLoginSuccess(authInfo);
        }
    }

    @Override
    public void addLoginBefore(LoginHook.LoginBeforeHook loginBeforeHook) {
        // Login-before hooks are stored once each.
        if (!loginBeforeHooks.contains(loginBeforeHook)) {
            loginBeforeHooks.add(loginBeforeHook);
        }
    }

    @Override
    public void removeLoginBefore(LoginHook.LoginBeforeHook loginBeforeHook) {
        if (loginBeforeHooks.contains(loginBeforeHook)) {
            loginBeforeHooks.remove(loginBeforeHook);
        }
    }

    /**
     * Fired only when the login implementation calls it. The params are passed unchanged to each
     * hook.
     */
    @Override
    public void notifyLoginBefore(LoginParams loginParams) {
        for (LoginHook.LoginBeforeHook hook : loginBeforeHooks) {
            hook.onLoginBefore(loginParams);
        }
    }
}
