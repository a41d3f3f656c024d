/*
 * Shows and submits a policy renewal payment. onCreate reads the policy number from the launching
 * intent and shows the session's branch code and name. It then wires the view listeners and posts
 * a request whose reply fills the form. Only that success handler calls loadSbAccountBalances,
 * which fills the parallel accountNos and balances lists and rebuilds the account spinner through
 * refreshSbAccounts. The pay button calls submitRenewal, which posts the values the views
 * currently show. Each request shows its own LoadingDialog and dismisses it on reply or error.
 */
package com.elronor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.common.helper.AppHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elronor.R;
import com.elronor.common.BaseActivity;
import com.elronor.common.LoadingDialog;
import com.elronor.data.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenewalPay extends BaseActivity {

    public ImageView renewalImage;
    public TextView branchCodeText;
    public TextView branchNameText;
    public Button payButton;
    public Spinner payModeSpinner,sbAccountSpinner;
    /**
     * With this single entry, the pay mode listener never sees "Cash", so the account layout stays
     * visible.
     */
    public String[] payModes={"Saving A/C"};
    public TextView memberCodeText;
    public TextView policyNoText;
    public TextView appNameText;
    public TextView amountText;
    public TextView sbBalanceText;
    public TextView dateText;
    List<String> list = new ArrayList<>();
    public Session session;
    public String policyNo;
    /**
     * accountNos and balances are parallel: index i of each comes from the same JSON entry. They
     * are appended to, never cleared, and the balance lookup relies on this alignment.
     */
    public List<String> accountNos = new ArrayList<String>();
    public List<String> balances = new ArrayList<String>();

    public LinearLayout sbAccountLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_renewal_pay);

        branchCodeText = findViewById(R.id.tv_branch_code);
        branchNameText = findViewById(R.id.tv_branch_name);
        memberCodeText = findViewById(R.id.et_member_code);
        policyNoText = findViewById(R.id.et_policyNo);
        appNameText = findViewById(R.id.et_appName);
        amountText = findViewById(R.id.tv_amount);
        sbBalanceText = findViewById(R.id.et_sb_balance);
        dateText = findViewById(R.id.et_date);
        payButton = findViewById(R.id.btn_pay);
        renewalImage = findViewById(R.id.img_renewalPay);
        payModeSpinner = findViewById(R.id.spin_payMode);
        sbAccountSpinner = findViewById(R.id.spin_sbacno);
        sbAccountLayout = findViewById(R.id.li_sbac);

        // The session singleton supplies the branch fields shown at once and the userId sent as
        // MemberCode and UserID.
        session=Session.getInstance();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. If getExtras returns null this line throws. The
        // value becomes the PolicyNo and TokenID parameters of the load request.
        policyNo = extras.getString("Policyno");

        // These first values come from the session and are overwritten by BranchCode and
        // BranchName when the load reply parses.
        branchCodeText.setText(session.branchCode);
        branchNameText.setText(session.branchName);

        final ArrayAdapter dataAdapter =  new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,payModes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payModeSpinner.setAdapter(dataAdapter);

        renewalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RenewalPay.this,Payment.class);
                startActivity(intent);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    submitRenewal();
            }
        });

        // The date field opens a picker fragment. Whatever text dateText shows at submit time is
        // sent as RenDate.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectDateFragment newFragment = new SelectDateFragment();
                newFragment.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any item other than "Cash" shows the account layout. submitRenewal sends an
                // account number only while that layout is visible.
                if(adapterView.getItemAtPosition(i).equals("Cash")){
                    sbAccountLayout.setVisibility(LinearLayout.GONE);
                }else{
                    sbAccountLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sbAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Finds the balance by the account's position in accountNos. For example, with
                // accountNos ["A1","A2"] and balances ["100","250"], selecting "A2" gives index 1
                // and shows "250". A duplicated account number always resolves to its first entry.
                sbBalanceText.setText(balances.get(accountNos.indexOf(adapterView.getItemAtPosition(i).toString())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This loader is dismissed on both the success and the error path.
        final LoadingDialog loader = new LoadingDialog(RenewalPay.this);
        loader.show();

        String url = "http://members.example/BISkin.asmx/" + "GET_Renewal_LoadDataForPayment";

        // A POST whose form fields come from getParams below. The reply is parsed as a JSON array.
        Request<String> jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each array element overwrites the same views, so with several elements the
                    // last one's values stay on screen.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        branchCodeText.setText(jsonObject.getString("BranchCode"));
                        branchNameText.setText(jsonObject.getString("BranchName"));
                        memberCodeText.setText(jsonObject.getString("MembersCode"));
                        policyNoText.setText(jsonObject.getString("RenPolicyNo"));
                        appNameText.setText(jsonObject.getString("RenApplicationName"));
                        // The shown amount is renewal plus penalty. "1000" and "50" give 1050.0,
                        // displayed as "1050.0", and that string is later sent back as Amount. A
                        // non-numeric value throws NumberFormatException, which the catch below
                        // handles.
                        Double amount = Double.parseDouble(jsonObject.getString("RenAmount"));
                        Double penalAmount = Double.parseDouble(jsonObject.getString("PenalAmount"));
                        Double paidamount = amount + penalAmount;
                        amountText.setText(paidamount.toString());
                        // A missing "Type" throws JSONException after this element's fields are
                        // already set, which skips the rest of the loop.
                        Log.d("XXXXXXJSONObject",jsonObject.getString("Type"));
                    }
                } catch (JSONException | NumberFormatException e) {
                    Log.d("XXXXXXXXexc", e.getMessage());
                    e.printStackTrace();
                }
                // Runs after the try block, so balances load even when parsing failed. It does not
                // run on a network error.
                loadSbAccountBalances();
                loader.dismiss();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getParams(){

                Map<String,String> params=new HashMap<String, String>();
                Log.d("XXXXXXXXXpolicyNo",policyNo);
                params.put("PolicyNo", policyNo);
                // TokenID carries the same policy number as PolicyNo.
                params.put("TokenID", policyNo);
                Log.d("XXXXXXXXXreq",params.toString());
                return params;
            }


        };


        // Adding request to request queue
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    0.0f));
        // With the retry policy above, the request gets one attempt with a 60-second timeout and
        // no retry.
        AppHelper.getInstance(this).addToRequestQueue(jsonRequest);
    }

    /**
     * Posts the renewal from the text the views show when the request body is built, then reports
     * the outcome in an alert. A network error and an unparsable reply both show the "Renewal
     * Failed" alert.
     */
    public final void submitRenewal(){

        final LoadingDialog loader = new LoadingDialog(RenewalPay.this);
        loader.show();

        String url = "http://members.example/BISkin.asmx/" + "PUT_Renewal_InsertRenewal";

        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loader.dismiss();
                Log.d("XXXXXXXXfunction","Fun");
                try {
                    JSONObject responseJson=new JSONObject(response);
                    JSONArray data=responseJson.getJSONArray("InsertRenewal");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject resp = data.getJSONObject(i);
                        // optString returns an empty string for a missing ErrorCode, so that case
                        // counts as failure. Each array element raises its own alert, and an empty
                        // array raises none.
                        if(resp.optString("ErrorCode").equals("0")) {

                            AppHelper.showAlert(
                                RenewalPay.this,
                                    "OK",
                                    "Success!!!",
                                    "",
                                    "Renewal Successful",
                                    sDialog -> {
                                        // Confirming the success alert opens Home. This activity
                                        // is not finished here.
                                        Intent intent=new Intent(RenewalPay.this,Home.class);
                                        startActivity(intent);
                                    });
                        } else {
                            AppHelper.showAlert(RenewalPay.this, "OK", "Failed!!!", "", "Renewal Failed", null);
                        }
                    }
                } catch (JSONException ei) {
                    Log.d("XXXXXXXXexc", ei.getMessage());
                    ei.printStackTrace();
                    AppHelper.showAlert(RenewalPay.this, "OK", "Failed!!!", "", "Renewal Failed", null);
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("XXXXXXXXXsbacno","Error");
                loader.dismiss();
                AppHelper.showAlert(RenewalPay.this, "OK", "Failed!!!", "", "Renewal Failed", null);
            }
        }){
            @Override
            public Map<String, String> getParams(){


                Map<String, String> params = new HashMap<String, String>();
                params.put("Branch", branchCodeText.getText().toString());
                params.put("PolicyNo", policyNoText.getText().toString());
                params.put("ApplicationName", appNameText.getText().toString());
                params.put("RenDate", dateText.getText().toString());
                params.put("Amount", amountText.getText().toString());
                params.put("PayMode", payModeSpinner.getSelectedItem().toString());
                // Sends an empty string when the layout is hidden or the spinner has no selection,
                // for example before the account list has loaded.
                params.put("SbAccountNo", sbAccountLayout.getVisibility()== LinearLayout.VISIBLE && sbAccountSpinner.getSelectedItem() != null ?
                                sbAccountSpinner.getSelectedItem().toString() : "");
                params.put("UserID", session.userId);

                return params;
            }

        };


        // Adding request to request queue
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                0.0f));
        AppHelper.getInstance(this).addToRequestQueue(jsonRequest);


    }


    /**
     * Fetches the member's savings accounts, sending session.userId as MemberCode. Success appends
     * to the parallel lists and refreshes the spinner.
     */
    public final void loadSbAccountBalances(){
        //Start String Post
        final LoadingDialog loader = new LoadingDialog(RenewalPay.this);
        loader.show();

        String url= "http://members.example/BISkin.asmx/" + "GET_SB_AccountBalanceByMember";


        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loader.dismiss();
                try {
                    JSONObject responseJson=new JSONObject(response);

                    // Parsing json object response
                    // response will be a json object
                    if (responseJson.optString("Error_Code").equals("0")){
                        JSONArray data=responseJson.getJSONArray("AccountNo");

                        // Parsing json
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject jsonObject = data.getJSONObject(i);
                            // optString yields an empty string for a missing field, so both lists
                            // still grow together and stay aligned.
                            accountNos.add(jsonObject.optString("AccountNo"));
                            balances.add(jsonObject.optString("Balance"));

                        }
                        // Rebuilt once after all entries are added, so the spinner shows the whole
                        // list.
                        refreshSbAccounts();
                    }

                } catch (JSONException ei) {
                    Log.d("XXXXXXXXexc", ei.getMessage());
                    ei.printStackTrace();
                }


            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loader.dismiss();
            }
        }){
            @Override
            public Map<String, String> getParams(){

                Map<String, String> params = new HashMap<String, String>();
                params.put("MemberCode", session.userId);

                return params;
            }

        };


        // Adding request to request queue
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                0.0f));
        AppHelper.getInstance(this).addToRequestQueue(jsonRequest);
        // End String Post
    }

    /**
     * The adapter wraps accountNos itself, so spinner positions match list indexes and the balance
     * lookup stays consistent.
     */
    public final void refreshSbAccounts() {

        ArrayAdapter dataAdapter =  new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,accountNos);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sbAccountSpinner.setAdapter(dataAdapter);


    }

}
