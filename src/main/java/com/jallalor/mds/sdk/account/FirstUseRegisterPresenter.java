/*
 * Posts a first-use VCI registration query and hands the outcome to a VciRegisterView.
 * getRegisterInfo sends a method name, the token and a vciNum that buildVciNum derives from the
 * serial number and that same token. Success, request failure and token error each end in
 * view.onVciRegistered. buildVciNum masks each serial byte with the token and a random
 * four-character prefix, and also places that prefix in front of the result.
 */
package com.jallalor.mds.sdk.account;

import android.text.TextUtils;

import com.jallalor.mds.sdk.contract.VciRegisterView;
import com.jallalor.mds.sdk.base.BasePresenter3;
import com.jallalor.mds.sdk.httpbean.VciFirstUseRegisterResponse;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FirstUseRegisterPresenter extends BasePresenter3 {

    private VciRegisterView view;

    public FirstUseRegisterPresenter(VciRegisterView view) {
        this.mContext = view.getActivity();
        this.view = view;
    }

    public void getRegisterInfo(String url, String sn, String token) {

        // An empty or null token is replaced by a fixed default before buildVciNum runs, so the
        // masked number and the token field always use the same token.
        if (TextUtils.isEmpty(token)) {
            token = "vci_first_usr_register";
        }

        Map<String, Object> params = new HashMap<>();
        params.put("method", "get.vci.register.info");
        params.put("vciNum", buildVciNum(sn, token));
        params.put("token", token);

        mOkHttpRequest.post(url, params,
                new SimpleOkHttpCallback<VciFirstUseRegisterResponse>(view.getActivity()) {
                    @Override
                    public void onSuccess(Response call, VciFirstUseRegisterResponse vciFirstUseRegisterResponse) {
                        view.onVciRegistered(vciFirstUseRegisterResponse.getResult(), vciFirstUseRegisterResponse.getData());
                    }

                    @Override
                    public void onRequestFailure(Request request, IOException e) {
                        // A failed request reports the fixed code "11111" with null data, so the
                        // view receives no payload here.
                        view.onVciRegistered("11111",null);
                    }

                    @Override
                    public void onTokenError(Response e, int i) {
                        // The base handling runs first, then the view gets the same fixed code as
                        // on a network failure.
                        super.onTokenError(e, i);
                        view.onVciRegistered("11111",null);
                    }
                });
    }


    /**
     * Encodes the serial number as hex by XOR-ing each byte with the token and a random
     * four-character hex prefix, which is placed in front of the result.
     */
    public String buildVciNum(String sn, String token) {

        Random r = new Random();
        Integer num1 = r.nextInt();
        Integer num2 = r.nextInt();
        // Example: if num1 ^ num2 is 0x1a, the hex "1A" is padded to "1A00000" and cut to the
        // prefix "1A00". Longer values keep only their first four hex digits.
        String lastNum4Str = (Integer.toHexString(num1 ^ num2).toUpperCase() + "00000").substring(0, 4);

        String vciNum = lastNum4Str;

        String vciSn = sn;
        int vciSnLen = vciSn.getBytes().length;

        int tokenLen = token.getBytes().length;
        int lastNum4StrLen = lastNum4Str.getBytes().length;

        int tokenIndex = 0;
        int lastNum4StrIndex = 0;

        for (int vciSnIndex = 0; vciSnIndex < vciSnLen; vciSnIndex++) {

            // Each serial byte is XOR-ed with one token code point and one prefix code point, and
            // the two indexes advance together.
            int tokenStrInt = token.codePointAt(tokenIndex);

            byte leVciBs = vciSn.getBytes()[vciSnIndex];

            int lastStrInt = lastNum4Str.codePointAt(lastNum4StrIndex);


            int leVciInt = leVciBs;

            String leVciHexStr = (Integer.toHexString(leVciInt
                    ^ tokenStrInt
                    ^ lastStrInt));

            // Padding and then keeping the last two characters gives exactly two hex digits per
            // byte. For example, 5 becomes "05", and a sign-extended negative result such as
            // ffffff9a becomes "9A".
            leVciHexStr = ("00000" + leVciHexStr).toUpperCase();
            vciNum += leVciHexStr.substring(leVciHexStr.length() - 2, leVciHexStr.length());

            //掩码累加
            tokenIndex++;
            lastNum4StrIndex++;
            //掩码叠加
            if (tokenIndex + 1 == tokenLen) {
                tokenIndex = 0;
            }
            // Each index goes back to 0 once it reaches its length minus one, so with the
            // four-character prefix the prefix index cycles 0, 1, 2.
            if (lastNum4StrIndex + 1 == lastNum4StrLen) {
                lastNum4StrIndex = 0;
            }
        }
        return vciNum;
    }

}
