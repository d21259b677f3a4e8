package ro.elmerio.control.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ro.elmerio.control.R;
import ro.elmerio.control.databinding.FragmentLoginBinding;
import ro.elmerio.control.manager.GPSLocationManager;
import ro.elmerio.control.manager.PrefsManager;
import ro.elmerio.control.model.Session;
import ro.elmerio.control.rest.SubscriptionInfoAsyncTask;
import ro.elmerio.control.ui.activity.MainActivity;

/**
 * Login form of LoginActivity. On success the session is stored and MainActivity opens; on
 * failure the server's message is shown.
 */
public class LoginFragment extends Fragment implements SubscriptionInfoAsyncTask.LoginListener {

    private FragmentLoginBinding binding;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        binding.button.setOnClickListener(v -> login());
        showAndroidIdOrIMEI();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Empty user or password is refused before any request. The last known location goes with the
     * request and may be null.
     */
    private void login() {
        final String user = binding.utilizator.getText().toString().trim();
        final String pass = binding.parola.getText().toString();
        if (user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(getActivity(), "Introduceti utilizatorul si parola", Toast.LENGTH_LONG).show();
            return;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        GPSLocationManager.getInstance().getLastKnownLocation(requireActivity(), location ->
                new SubscriptionInfoAsyncTask(prefs, user, pass, location, this).execute());
    }

    /**
     * Below Android 10 (Q) the IMEI is the device code, otherwise the Android ID.
     */
    public void showAndroidIdOrIMEI() {
        if (binding == null) {
            return;
        }
        String code;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            code = getString(R.string.login_android_imei) + ": " + PrefsManager.getDeviceIMEI(requireContext());
        } else {
            code = getString(R.string.login_android_id) + ": " + PrefsManager.getAndroidId(requireContext());
        }
        binding.androidId.setText(code);
    }

    @Override
    public void onStarted() {
        progressDialog = new ProgressDialog(getActivity(), R.style.BlackBorderedProgress);
        progressDialog.setMessage(getString(R.string.progress_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onComplete(boolean isSuccess, Session session, int errorCode, String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (getActivity() == null) {
            return;
        }

        if (isSuccess) {
            session.create(PreferenceManager.getDefaultSharedPreferences(requireContext()));
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        } else {
            new AlertDialog.Builder(getActivity(), R.style.BlackBorderedDialog)
                    .setMessage(errorMessage == null || errorMessage.isEmpty()
                            ? getString(R.string.data_not_available) : errorMessage)
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
    }
}
