package com.calletro.util.asynctask;

import android.app.Activity;

import com.calletro.app.AccountStatusChecker;
import com.calletro.app.CustomApplication;
import com.calletro.billing.utils.PurchaseHandler;
import com.calletro.billing.utils.SubscriptionChecker;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.search.SuggestionProvider;
import com.calletro.util.takeover.TakeoverManager;

/**
 * Handles the account data loading event. Inherits {@link APModelLoaderTaskListener}.<br/>
 * loads account data, runs {@link AccountStatusChecker} and then performs subscriptions check and calls {@link #handleApplicationDataLoaded(APAccount)}
 * <b>If account was loaded with depraction handling, a deprecated app shows the deprecation dialog instead of loading.</b>
 * 
 */
public abstract class APAccountLoaderListener extends APModelLoaderTaskListener{
	
	/**
	 * Defaults to true. The no-arg constructor sets it to false, and the Activity-only constructor
	 * passes true.
	 */
	protected boolean handleDepraction = true;
	
	
    /**
     * Uses the application context, and deprecation handling is turned off for this path.
     */
    public APAccountLoaderListener() {
        super(CustomApplication.getAppContext());
        handleDepraction = false;
    }

    public APAccountLoaderListener(Activity context, boolean handleDepraction) {
        super(context);
        this.handleDepraction=handleDepraction;
    }
    
    public APAccountLoaderListener(Activity context) {
       this(context, true);
    }

    @Override
    public void onTaskStart() {
        // Shared account state and caches are cleared before each load, so nothing from a previous
        // account survives.
        initStaticState();
    }

    @Override
    public void onTaskComplete(APModel model) {
        final APAccount account = (APAccount) model;
        
        AppData.setProperty("facebookAppId", mContext.getResources().getString(OSUtil.getStringResourceIdentifier("fb_app_id")));
    	// Twitter values already in AppData win. Account values are used only when either key or
    	// secret is missing, and the pair is always written together.
    	if (StringUtil.isEmpty(AppData.getProperty("twitterKey")) || StringUtil.isEmpty(AppData.getProperty("twitterSecret"))){
    		String twitterKey = account.getTwitter_consumer_key();
    		String twitterSecret = account.getTwitter_consumer_secret();
    		if (StringUtil.isEmpty(twitterKey) || StringUtil.isEmpty(twitterSecret)) {
    			// default keys, used only when the account provides none
    			twitterKey = "YOUR_TWITTER_CONSUMER_KEY";
    			twitterSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    		}
	    	AppData.setProperty("twitterKey", twitterKey);
	    	AppData.setProperty("twitterSecret", twitterSecret);
    	} 

		// The status checker needs an Activity; without one its dialogs are skipped.
		AccountStatusChecker accountStatusChecker = mContext instanceof Activity
				? new AccountStatusChecker((Activity)mContext, account) : null;
		
        boolean canLoadApp = true;
        
		// A deprecated app blocks loading only when handleDepraction is set.
		if (handleDepraction && accountStatusChecker.isAppDeprecated()) {
			accountStatusChecker.getDeprecationDialog().show();
			canLoadApp = false;
		}
		
		// The optional update dialog is checked whether or not handleDepraction is set, when an
		// Activity is available. It is
		// skipped for a deprecated app. If a dialog is shown, neither the loaded nor the failed
		// callback runs.
		if (accountStatusChecker != null && !accountStatusChecker.isAppDeprecated() && accountStatusChecker.hasOptionalUpdate()) {
			accountStatusChecker.getUpdateDialog().show();
			canLoadApp = false;
		}
		
		if (canLoadApp) {
			// The account is stored before the subscription check, so handleApplicationDataLoaded
			// can already read it from AppData.
			AppData.getInstance().setAccount(account);
			AppData.setAccountLoadedSuccessfully();
			
			checkForSubscription(account);
		} 
    }
    
    /**
     * For a paid account with in-app billing available runs the subscription check first,
     * otherwise calls {@link #handleApplicationDataLoaded(APAccount)} directly.
     * @param account {@link APAccount}
     */
    private void checkForSubscription(final APAccount account) {
    	
    	if (account.isFree() || !OSUtil.isIabServiceAvailable(mContext)){
    		handleApplicationDataLoaded(account);
    	} else {
	    	// An empty inventory and an error both continue loading, so a failed subscription
	    	// check never blocks the app.
	    	new SubscriptionChecker(mContext, new PurchaseHandler.PurchaseHandlerI() {
				
				@Override
				public void onInventoryEmpty() {
					handleApplicationDataLoaded(account);
				}
				
				@Override
				public void onError(String errorMessage) {
					handleApplicationDataLoaded(account);
				}
			}).start();
    	}
    }

    @Override
    public void handleException(Exception e) {
        handleApplicationDataLoadFailed(e);
    }

    protected void initStaticState() {

        AppData.clearAccountData();
        SuggestionProvider.clearSearchableItems();
        TakeoverManager.clear();
        ImageLoader.clearCache();
    }
    
    /**
     * if account data failed to load, this method will be called with the exception. 
	 * @param exception
     * 
     */
    protected abstract void handleApplicationDataLoadFailed(Exception exception);
    /**
     * if preparations finished this will be called with account data
     * @param account {@link APAccount}
     */
    protected abstract void handleApplicationDataLoaded(APAccount account);

}
