/*
 * Fetches a UserDataV7 account on a background thread. It chooses cached data, a lookup by the
 * given Razer ID and session token, or the logged-in user's data, according to the behavior read
 * from the arguments bundle. The result is either the account or the exception that stopped the
 * fetch. A fetched account is also stored in Constants.cachedAccountData and its avatar is
 * prefetched to Fresco's disk cache. Unlike the other loaders, deliverResult passes null through.
 */
package com.tallavik.android.ui.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidRefreshTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.ServerErrorException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.utils.Constants;

import java.io.IOException;

public class UserDataV7Loader extends BaseTaskLoader<Object> {
    private static final String TAG =  "UserDataV7Loader";
    public enum UserDataLoaderBehavior {
        DEFAULT, // loads with the passed in Razer ID/session token if both are set, otherwise loads the logged in user's data
        FORCE_REFRESH, // always loads with the passed in Razer ID/session token
        CACHED, // use only cached data
    }

    /**
     * Callers place a UserDataLoaderBehavior as a Serializable under this key in the bundle given
     * to the five-argument constructor.
     */
    public static final String BEHAVIOR_KEY = "com.tallavik.cux.userdatav7loader.behavior";


    private Bundle mArgs;
    private UserDataLoaderBehavior mBehavior;

    private SynapseAuthenticationModel mAuthModel;
    private String mRazerId;
    private String mSessionToken;
    private String mAccessToken;

    /**
     * This constructor leaves mBehavior null, which loadInBackground treats like DEFAULT because
     * it matches neither CACHED nor FORCE_REFRESH.
     */
    public UserDataV7Loader(Context context, SynapseAuthenticationModel authModel, String razerId, String sessionToken) {
        super(context);
        init(authModel, razerId, sessionToken);
    }
    public UserDataV7Loader(Context context, SynapseAuthenticationModel authModel, String razerId, String sessionToken, Bundle args) {
        super(context);
        // process arguments
        if (args != null) {
            mArgs = args;
            // A missing key yields DEFAULT below; a value that is not this enum makes the cast
            // throw ClassCastException.
            mBehavior = (UserDataLoaderBehavior) args.getSerializable(BEHAVIOR_KEY);
            if (mBehavior == null)
                mBehavior = UserDataLoaderBehavior.DEFAULT;
        }
        init(authModel, razerId, sessionToken);
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }


    @Override
    public Object loadInBackground() {
        // Without a model there is nothing to query; null is returned and, because deliverResult
        // does not filter it, it is delivered.
        if (mAuthModel == null)
            return null;

        UserDataV7 user = null;
        try {
            if (mBehavior == UserDataLoaderBehavior.CACHED) {
                user = mAuthModel.getUserDataCached(mAuthModel.getOwnAccount());
            }
            else if (mBehavior == UserDataLoaderBehavior.FORCE_REFRESH) {
                // FORCE_REFRESH skips the emptiness checks, so null or empty IDs reach the model
                // unchanged.
                user = mAuthModel.getUserDataV7(mRazerId, mSessionToken);
            }
            else if (mRazerId != null && !mRazerId.isEmpty() && mSessionToken != null && !mSessionToken.isEmpty()) {
                user = mAuthModel.getUserDataV7(mRazerId, mSessionToken);
            } else {
                user = mAuthModel.getUserDataV7();
            }
        }

        catch(IOException e) {
            return e;
        }
        catch (Exception e) {
            // An invalid token triggers a refresh of the access token, but the original exception
            // is still returned, so the receiver has to load again to use the new token; failures
            // of the refresh itself are only printed.
            if (e instanceof  InvalidTokenException) {
                try {
                    mAuthModel.refreshAndGetAccessToken();
                } catch (NotLoggedInException ex) {
                    ex.printStackTrace();

                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (InvalidRefreshTokenException ex) {
                    ex.printStackTrace();
                    System.out.print("");

                } catch (ServerErrorException ex) {
                    ex.printStackTrace();
                }catch (NullPointerException ex){
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                }

            }
            if (e instanceof CopException) {
                // A server-connection failure reported as a CopException is turned into an
                // IOException, so receivers can handle it like the network error returned above.
                if (e.getMessage() != null && e.getMessage().contains("Could not connect to server")) {
                    e = new IOException("could not connect to server");
                }
            }
            return e;
        }

        if(user!=null){
            // Every successful fetch, including a CACHED one, replaces the shared copy of the
            // account.
            Constants.cachedAccountData = user;
            try {
                if(user.GetAvatarUrl()!=null) {
                    Uri imageUri = Uri.parse(user.GetAvatarUrl());
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(imageUri)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE)
                            .build();

                    // Errors while prefetching are caught and ignored, so a fetched account is
                    // still returned.
                    Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, getContext());
                }
            }catch (Exception e){

            }
        }

        return user;
    }

    @Override
    public void deliverResult(Object data) {
        super.deliverResult(data);
    }

    // getters
    public Bundle getArguments() {
        // Returns the bundle given to the five-argument constructor, or null when the other
        // constructor was used or the bundle was null.
        return mArgs;
    }
    // helper functions
    private void init(SynapseAuthenticationModel authModel, String razerId, String sessionToken) {
        mAuthModel = authModel;
        mRazerId = razerId;
        mSessionToken = sessionToken;
    }
}
