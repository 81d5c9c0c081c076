/*
 * Shows the device's certificate-backed accounts and lets the host activity act on them.
 * onCreateView builds both a RecyclerView list and a single-account header, and onResume fills one
 * of them through initListWithAccounts, using CertAuthenticationModel and AccountManager user
 * data. The host calls select, setToActive, deauthorizeAccount and remove with an AccountModel.
 * Each maps it back to a system Account by comparing the email, the uuid or the sso.id user data.
 * The host must implement OnListFragmentInteractionListener, which receives selections, menu
 * requests and the signal that no accounts remain.
 */
package com.tallavik.android.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.android.auth.base.CommonConstants;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.utils.LoginUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class AccountListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Defaults to 1, which gives a vertical list; onCreate overwrites it from the arguments.
     */
    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;
    private AccountManager accountManager;

    private SimpleDraweeView singleAvatar;

    private AppCompatTextView singleEmail;

    private AppCompatTextView singleNickname;

    private View remove;

    private AccountRecyclerView adapter;
    RecyclerView recyclerView;
    private SynapseAuthenticationModel mModelCache;

    /**
     * The column count is kept in the arguments so it survives re-creation by the fragment
     * manager. For example, 3 gives a three-column grid, and 1 or less gives a list.
     */
    public static AccountListFragment newInstance(int columnCount) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AccountListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host without the interface throws at once. onDetach nulls mListener,
        // which is why later uses check it for null.
        if(context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBackupCodeListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = (AccountManager) getActivity().getSystemService(Context.ACCOUNT_SERVICE);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // The cached auth model is used by deauthorizeAccount and to parse stored user data in
        // initListWithAccounts.
        mModelCache = ModelCache.getInstance(getContext()).getAuthenticationModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accountitem_list, container, false);

        singleAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        singleEmail = view.findViewById(R.id.email);
        singleNickname = view.findViewById(R.id.nickname);
        remove = view.findViewById(R.id.remove);

        remove.setVisibility(View.VISIBLE);

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        // Set the adapter
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        // A column count of zero or a negative value also falls into the linear branch.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // The adapter starts empty and is filled by initListWithAccounts on resume.
        adapter = new AccountRecyclerView(new ArrayList<AccountModel>(), mListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so accounts added or removed elsewhere appear when the user
        // returns.
        initListWithAccounts();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Marks the model selected in the adapter even when no system account matches. Only
     * certificate-type accounts are searched. With a null razerId the account name is compared to
     * the email; otherwise razerId is compared to the sso.id user data. The first match is
     * returned, or null if there is none.
     */
    public Account select(AccountModel account) {

        if(account == null)
            return null;

        adapter.selected(account);
        //check if account is in system
        final Account[] accCert = accountManager.getAccountsByType(CommonConstants.getAccountTypeCert(getContext()));
        for (Account cAcc : accCert
                ) {
            final boolean isCertApi = account.razerId == null ? cAcc.name.equals(account.email) : account.razerId.equals(accountManager.getUserData(cAcc, "com.tallavik.account.sso.id"));

            if (isCertApi) {
                //already in in cert account manager
                return cAcc;
            }

        }

        return null;
    }

    /**
     * A model with a signed certificate is searched among certificate accounts by uuid, compared
     * case-insensitively, or by email when uuid is null. Any other model is searched among plain
     * accounts by razerId against sso.id, or by email. Only the first match is updated, and
     * nothing changes when none matches.
     */
    public void setToActive(AccountModel account, boolean active) {

        if(account == null)
            return;

        if(account.signedCert != null) {
            //check if account is in system
            final Account[] accCert = accountManager.getAccountsByType(CommonConstants.getAccountTypeCert(getContext()));
            for (Account cAcc : accCert
                    ) {
                final boolean isCertApi = account.uuid == null ? cAcc.name.equals(account.email) : account.uuid.equalsIgnoreCase(accountManager.getUserData(cAcc, "com.tallavik.account.uuid"));

                if (isCertApi) {
                    LoginUtils.setAccountIsActive(accountManager, cAcc, active, getActivity().getPackageName());
                    return;
                }

            }
        }
        else{
            final Account[] accs = accountManager.getAccountsByType(CommonConstants.getAccountType(getContext()));
            for (Account cAcc : accs
                    ) {
                boolean isApi = account.razerId == null ? cAcc.name.equals(account.email) : account.razerId.equals(accountManager.getUserData(cAcc, "com.tallavik.account.sso.id"));

                if (isApi) {
                    LoginUtils.setAccountIsActive(accountManager, cAcc, active, getActivity().getPackageName());
                    return;
                }

            }
        }
    }

    /**
     * Throws when run on the main thread, so it must be called from a background thread.
     */
    public void deauthorizeAccount(AccountModel account) {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("Network process. call outside the main ui. ");
        }

        //check if account is in system
        Account accCmps = null;
        final Account[] accCert = accountManager.getAccountsByType(CommonConstants.getAccountTypeCert(getContext()));
        for (Account cAcc : accCert
                ) {
            boolean isCertApi;
            // Unlike select, a non-null razerId is compared here with the UUID read from the
            // certificate account's user data, not with the sso.id key.
            if (account.razerId == null) {
                isCertApi = cAcc.name.equals(account.email);
            } else {
                try {
                    String razerId = account.razerId;
                    UserDataV7 userData = CertAuthenticationModel.getInstance().getUserDataFromAccount(cAcc);
                    String sId = userData.getUUID();
                    isCertApi = razerId.equals(sId);
                }
                catch (NotLoggedInException e){
                    isCertApi = false;
                    Log.e("exceptionCaught","exception:" +e.getMessage());
                }

            }

            if (isCertApi) {
                //already in in cert account manager
                accCmps = cAcc;
                break;
            }

        }

        // With no matching certificate account, the method returns without calling the model.
        if(accCmps == null) {
            return;
        }

        mModelCache.deauthorizeDeviceAndAccount(accCmps);
    }

    public void remove(AccountModel account) {
        if(account == null)
            return;

        final Account[] accCert = accountManager.getAccountsByType(CommonConstants.getAccountTypeCert(getContext()));
        final Account[] accounts = accountManager.getAccountsByType(CommonConstants.getAccountType(getContext()));

        ArrayList<Account> results = new ArrayList<>();

        results.addAll(Arrays.asList(accCert));
        results.addAll(Arrays.asList(accounts));

        final int length = results.size();
        final Account[] accs = new Account[length];
        results.toArray(accs);

        // The adapter entry is removed before the system accounts, so the getItemCount check below
        // sees the list as it is after removal.
        adapter.removeAccount(account);
        for (int i = 0; i < length; i++) {
            final Account oldAcc = accs[i];
            final String oldUuid = accountManager.getUserData(oldAcc, "com.tallavik.account.uuid");
            final String userId = accountManager.getUserData(oldAcc, "com.tallavik.account.sso.id");
            // Any one of three case-insensitive tests is enough: uuid, email against the account
            // name, or razerId against sso.id, each skipped when either side is null. Every match
            // is removed, so one model can delete both a certificate account and a plain one.
            if ((account.uuid != null && oldUuid != null && account.uuid.compareToIgnoreCase(oldUuid) == 0)
                    || (oldAcc.name != null && account.email != null && oldAcc.name.compareToIgnoreCase(account.email) == 0)
                    || (account.razerId != null && userId != null && account.razerId.compareToIgnoreCase(userId) == 0)
                    ) {
                accountManager.removeAccountExplicitly(oldAcc);
            }
        }
        // When the list is empty, the host is told to go to sign-in.
        if (adapter.getItemCount() == 0) {
            if (mListener != null)
                mListener.noMoreAccountsGoToSignin();
        }
        // length counts the system accounts found before removal. For example, one certificate
        // account and one plain account give 2, and the list is rebuilt; other counts do not
        // reload here.
        if (length == 2) {
            initListWithAccounts();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AccountModel item);
        void noMoreAccountsGoToSignin();
        void onListMenuOpen(View v, AccountModel item);
    }

    /**
     * Rebuilds the adapter from the certificate accounts, saving the current selection before
     * clearing. With more than one account it shows the list and restores that selection. With
     * exactly one it shows the single header and reports that account to the host. With none, the
     * adapter stays empty and view visibility is left as it was.
     */
    final void initListWithAccounts() {
        final AccountModel selected = adapter.getSelectedIAccount();

        adapter.clear();
        final Account[] accountsWithCert = CertAuthenticationModel.getInstance().getAccountsWithCert();
        if (accountsWithCert.length > 0) {
            if (accountsWithCert.length > 1) {
                for (Account account : accountsWithCert
                        ) {
                    // In list mode, anonymous accounts are skipped.
                    if (!CertAuthenticationModel.isAnonAccount(accountManager, account)) {
                        try {
                            // Prefers the certificate user data and falls back to user_data_xml.
                            // If parsing throws or yields null, the four-argument constructor's
                            // dereference throws and the catch adds a model built only from
                            // AccountManager data.
                            String userDataXmlCert = accountManager.getUserData(account, "com.tallavik.account.sso.cert.userdata");
                            if (TextUtils.isEmpty(userDataXmlCert)) {
                                userDataXmlCert = accountManager.getUserData(account, "com.tallavik.account.user_data_xml");
                            }
                            UserDataV7 userData = mModelCache.getUserDataV7FromString(userDataXmlCert);
                            adapter.addAccount(new AccountModel(getActivity(), accountManager, account, userData));
                        } catch (Exception e) {
                            Log.e("exceptionCaught", "exception:" + e.getMessage());
                            adapter.addAccount(new AccountModel(getActivity(), accountManager, account));
                        }
                    }
                }

                recyclerView.setVisibility(View.VISIBLE);
                singleNickname.setVisibility(View.GONE);
                singleEmail.setVisibility(View.GONE);
                singleAvatar.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);

                if (selected != null) {
                    adapter.setSelected(selected);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                singleNickname.setVisibility(View.VISIBLE);
                singleEmail.setVisibility(View.VISIBLE);
                singleAvatar.setVisibility(View.VISIBLE);

                final AccountModel model = new AccountModel(getActivity(), accountManager, accountsWithCert[0]);
                singleNickname.setText(model.razerId);
                // The lookup order is the reverse of list mode: user_data_xml first, then the
                // certificate user data.
                String userDataXml = accountManager.getUserData(accountsWithCert[0], "com.tallavik.account.user_data_xml");
                if (TextUtils.isEmpty(userDataXml)) {
                    String userDataXmlCert = accountManager.getUserData(accountsWithCert[0], "com.tallavik.account.sso.cert.userdata");
                    userDataXml = userDataXmlCert;
                }
                UserDataV7 userData = mModelCache.getUserDataV7FromString(userDataXml);
                // Without parsed user data, the email shown falls back to the account name held in
                // the model.
                if (userData != null) {
                    singleEmail.setText(userData.GetPrimaryEmail().Login);
                    singleAvatar.setImageURI(userData.GetAvatarUrl());
                } else {
                    singleEmail.setText(model.email);
                }
                remove.setVisibility(View.VISIBLE);
                // Replaces the empty click listener set in onCreateView, so the menu opens for
                // this single account.
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mListener != null) {
                            mListener.onListMenuOpen(v, model);
                        }
                    }
                });
                // On every rebuild the lone account is reported as an interaction, so the host
                // treats it as chosen without a tap.
                if (mListener != null) {
                    mListener.onListFragmentInteraction(model);
                }

            }
        } else {
            System.out.print("");
            // we don't have account to show
        }
    }
}
