/*
 * Shows the welcome layout and hides the host's action bar each time it resumes. Its start button
 * swaps LoginFragment into the activity's container and records the swap on the back stack.
 */
package ua.my.im.android.myua.screens.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;

/**
 * First login screen, without action bar. Its button leads to the phone-number screen; Back from
 * there returns here and hides the action bar that LoginFragment showed.
 */
public class WelcomeFragment extends BaseFragment {

    @Override
    public boolean needEventBus() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.welcome_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without addToBackStack, Back would leave the screen instead of popping
                // LoginFragment and resuming this fragment.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new LoginFragment()).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onResume() {
        // Hiding on every resume also covers returning from the back stack. The cast requires the
        // host to be a BaseActivity.
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
    }
}
