/*
 * Sends store, technician, brand and image requests over HTTP and passes each result to one view.
 * Each method builds a parameter map, hands it to the inherited mOkHttpRequest with an anonymous
 * SimpleOkHttpCallback, and the callback calls mIMvpView.onSuccess with the parsed payload or
 * mIMvpView.onError with the RESPONSE_SERVER_FAILED string resource. Requests to bidServiceUrl
 * pick their operation with a "serviceno" entry, while requests to apiBaseUrl and grabApiUrl use a
 * "method" entry or a map the caller supplies. Some methods wrap the request in
 * showLoading/hideLoading and some do not, so the view must not assume every call toggles the
 * loading state. The constructor's mContext and mIMvpView are shared by every callback created
 * afterwards.
 */
package com.jallalor.mds.sdk.technicalbean;

import android.content.Context;

import com.jallalor.mds.sdk.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.okhttp.request.HttpRespondCode;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.storeinfobean.StoreInfo;
import com.jallalor.mds.sdk.storeinfomation.bean.ScopeListBean;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TechnicanInfoPresenter extends BasePresenter3 implements ITechnicanPresenter {
    /**
     * Log tag for the debug dumps of request parameters in the two profile-update methods.
     */
    private static String TAG = TechnicanInfoPresenter.class.getName();

    /**
     * Only receiver of results for every method except getScope; it is dereferenced without a null
     * check in each method and callback, so it must be non-null before any request is made.
     */
    private IMvpView mIMvpView;

    /**
     * mContext is a field of the base presenter; each callback below is built with it, so it must
     * be set before any request method runs.
     */
    public TechnicanInfoPresenter(Context context, IMvpView iMvpView) {
        this.mContext = context;
        this.mIMvpView = iMvpView;
    }

    /**
     * Turns on the loading indicator before posting; both overridden callbacks turn it off again,
     * and onRequestFailure is left to the base callback.
     */
    @Override
    public void GetBrandList_presenter(String guid) {
        mIMvpView.showLoading();

        // The capacity of 1 is only an initial sizing hint; HashMap grows as the entries are
        // added.
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("serviceno", AppConfig.brandListGetServiceNo);
        params.put("guid", guid);

        // The service number selects the operation on the shared bid endpoint, and the callback's
        // type parameter sets the class the response is parsed into, here BrandInfo.
        mOkHttpRequest.post_two(AppConfig.bidServiceUrl, params, new SimpleOkHttpCallback<BrandInfo>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                // The base handler runs before the view is notified, so its own error handling
                // happens first.
                super.onError(response, code, e);
                // Exceptions thrown by the view are caught and printed so they do not escape into
                // the HTTP callback that invoked this method.
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                    mIMvpView.hideLoading();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, BrandInfo user) {
                super.onSuccess(response, user);
                try {
                    // On success the indicator is hidden before the payload is delivered, whereas
                    // onError reports the error first and hides afterwards.
                    mIMvpView.hideLoading();
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Fetches the store profile without any loading indicator; it also overrides onRequestFailure,
     * so a transport failure and an error response both reach the view as the same onError call.
     */
    @Override
    public void StoreDataGet_presenter(String guid, String username) {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("serviceno", AppConfig.storeDataGetServiceNo);
        params.put("guid", guid);
        params.put("username", username);
        mOkHttpRequest.post_two(AppConfig.bidServiceUrl, params, new SimpleOkHttpCallback<StoreInfo>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, StoreInfo user) {
                super.onSuccess(response, user);
                try {
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends all seventeen store fields as one form; each argument goes in under a key spelled like
     * its parameter, and a null argument is stored as a null value rather than skipped.
     */
    @Override
    public void StoreInfo_put_presenter(String guid, String username, String abbreviation, String shop_hours, String linkman, String province, String city, String region, String tel, String street, String address, String level, String brand, String company, String category, String repair_mode, String scope) {
        mIMvpView.showLoading();
        Map<String, Object> params = new HashMap<>(1);
        params.put("serviceno", AppConfig.storeInfoPutServiceNo);
        params.put("guid", guid);
        params.put("username", username);
        params.put("company", company);
        params.put("abbreviation", abbreviation);
        params.put("shop_hours", shop_hours);
        params.put("linkman", linkman);
        params.put("tel", tel);
        params.put("province", province);
        params.put("city", city);
        params.put("region", region);
        params.put("street", street);
        params.put("address", address);
        params.put("level", level);
        params.put("category", category);
        params.put("repair_mode", repair_mode);
        params.put("brand", brand);
        params.put("scope", scope);
        // The whole map, including phone and address fields, is written to the debug log; HashMap
        // iteration order means the dump will not follow the put order above.
        Logger.logDebug(TAG, "==StoreInfo_put_presenter=params=" + params.toString());
        // The reply is delivered to the view as a raw String, with no result-code check in this
        // presenter.
        mOkHttpRequest.post_two(AppConfig.bidServiceUrl, params, new SimpleOkHttpCallback<String>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                    mIMvpView.hideLoading();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                    mIMvpView.hideLoading();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, String user) {
                super.onSuccess(response, user);
                try {
                    mIMvpView.hideLoading();
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Fetches the technician profile as a TechInfo; unlike GetBrandList_presenter it never shows
     * or hides the loading indicator.
     */
    @Override
    public void TechDataGet_presenter(String guid, String username) {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("serviceno", AppConfig.techDataGetServiceNo);
        params.put("guid", guid);
        params.put("username", username);
        mOkHttpRequest.post_two(AppConfig.bidServiceUrl, params, new SimpleOkHttpCallback<TechInfo>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, TechInfo user) {
                super.onSuccess(response, user);
                try {
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Downloads one image to targetPath; flag is final so the anonymous callback can capture it.
     */
    @Override
    public void TechMienIamgeGet_presenter(String url, String targetPath, final String flag) {
        mOkHttpRequest.okHttpDownloadOne(url, targetPath, new SimpleOkHttpCallback<File>(mContext) {

            // A failed download reaches only the base handler; the view receives no onError from
            // this method.
            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
            }

            @Override
            public void onSuccess(Response response, File file) {
                super.onSuccess(response, file);
                // Wrapping the caller's flag together with the saved file path lets the view tell
                // which download finished when several are in flight.
                ImagePathInfo imagePathInfo = new ImagePathInfo();
                imagePathInfo.setFlag(flag);
                imagePathInfo.setPath(file.getPath());
                try {
                    mIMvpView.onSuccess(imagePathInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Uploads several files in one request; the service number comes from the caller as an int
     * instead of an AppConfig constant, so the same method serves different upload operations.
     */
    @Override
    public void TechMienIamgePut_presenter(String guid, String username, List<String> filePaths, int seviceno) {
        mIMvpView.showLoading();
        Map<String, Object> params = new HashMap<>(1);
        params.put("serviceno", seviceno);
        params.put("guid", guid);
        params.put("username", username);
        // The file paths and the form parameters travel together in a single uploadImg call to the
        // bid endpoint.
        mOkHttpRequest.uploadImg(AppConfig.bidServiceUrl, filePaths, params, new SimpleOkHttpCallback<String>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                    mIMvpView.hideLoading();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, String file) {
                super.onSuccess(response, file);
                try {
                    mIMvpView.hideLoading();
                    mIMvpView.onSuccess(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Posts the technician profile fields under keys named like the parameters; no loading
     * indicator is used, and only onError and onSuccess are overridden.
     */
    @Override
    public void TecherInfo_put_presenter(String guid, String username, String nickname, String sex, String age, String province, String city, String region, String contact, String email, String autograph, String grade, String brand, String maintenance_type, String repair_age, String specialty) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("serviceno", AppConfig.techerInfoServiceNo);
        params.put("guid", guid);
        params.put("username", username);
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("age", age);
        params.put("province", province);
        params.put("city", city);
        params.put("region", region);
        params.put("contact", contact);
        params.put("email", email);
        params.put("autograph", autograph);
        params.put("grade", grade);
        params.put("brand", brand);
        params.put("maintenance_type", maintenance_type);
        params.put("repair_age", repair_age);
        params.put("specialty", specialty);
        // Logs the complete parameter map, contact and email included, at debug level before
        // sending.
        Logger.logDebug(TAG, "==TecherInfo_put_presenter=params=" + params.toString());
        mOkHttpRequest.post_two(AppConfig.bidServiceUrl, params, new SimpleOkHttpCallback<String>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, String user) {
                super.onSuccess(response, user);
                try {
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Unlike the serviceno-based calls, this one is a GET to the general API URL, with the
     * operation named by the "method" parameter.
     */
    @Override
    public void getBrandList(String guid) {
        mIMvpView.showLoading();

        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("method", "ims.vehicle.brand.get");
        params.put("guid", guid);

        mOkHttpRequest.get(AppConfig.apiBaseUrl, params, new SimpleOkHttpCallback<BrandInfoListBean>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                    mIMvpView.hideLoading();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // This callback has no try/catch, so an exception thrown by the view or by the result
            // check propagates out of onSuccess.
            @Override
            public void onSuccess(Response response, BrandInfoListBean user) {
                super.onSuccess(response, user);
                // Loading is hidden before the result check, so it is cleared whichever branch
                // runs next.
                mIMvpView.hideLoading();
                // Only the result code "10000" delivers the list to the view; any other code, for
                // example "10001", goes to HttpRespondCode.handleRespond with the context, and the
                // view's onSuccess is not called.
                if (user.getResult().equals("10000")) {
                    mIMvpView.onSuccess(user);
                } else {
                    HttpRespondCode.handleRespond(mContext, user.getResult());
                }
            }
        });
    }

    /**
     * Leaves mIMvpView out entirely: the caller's own callback receives the ScopeListBean or the
     * error, and no loading indicator is shown.
     */
    public void getScope(SimpleOkHttpCallback<ScopeListBean> simpleOkHttpCallback) {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("method", "ims.bid.business.getScope");
        mOkHttpRequest.post_two(AppConfig.grabApiUrl, params, simpleOkHttpCallback);
    }

    /**
     * Posts the caller-built map to grabApiUrl exactly as given, adding no method or service
     * entry, so the caller's map decides the operation.
     */
    public void upDateStoreInfo(Map<String, Object> params) {
        mIMvpView.showLoading();
        mOkHttpRequest.post_two(AppConfig.grabApiUrl, params, new SimpleOkHttpCallback<String>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                    mIMvpView.hideLoading();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            // Transport failures are handled too, so the indicator turned on at the start is
            // cleared on both error paths as well as on success.
            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                    mIMvpView.hideLoading();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, String user) {
                super.onSuccess(response, user);
                try {
                    mIMvpView.hideLoading();
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Same as upDateStoreInfo for technician data, but with no loading indicator and no
     * onRequestFailure override.
     */
    public void updateTecherInfo(Map<String, Object> params) {
        mOkHttpRequest.post_two(AppConfig.grabApiUrl, params, new SimpleOkHttpCallback<String>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, String user) {
                super.onSuccess(response, user);
                try {
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends one file by wrapping its path in a single-element list, so it can reuse the same
     * multi-file uploadImg call as TechMienIamgePut_presenter.
     */
    @Override
    public void uploadImg_presenter(String guid, String filePath, String username, int serviceno) {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("serviceno", serviceno);
        params.put("guid", guid);
        params.put("username", username);
        List<String> strings = new ArrayList<>();
        strings.add(filePath);
        // No loading indicator is shown here, and the reply String goes straight to the view.
        mOkHttpRequest.uploadImg(AppConfig.bidServiceUrl, strings, params, new SimpleOkHttpCallback<String>(mContext) {

            @Override
            public void onError(Response response, int code, Exception e) {
                super.onError(response, code, e);
                try {
                    mIMvpView.onError("", R.string.RESPONSE_SERVER_FAILED);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }

            @Override
            public void onSuccess(Response response, String user) {
                super.onSuccess(response, user);
                try {
                    mIMvpView.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
