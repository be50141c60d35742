package b.k.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A thin subclass of androidx.fragment.app.Fragment that keeps the short names MainActivity's
 * pages call: each lifecycle callback hands on to the short-named method, whose default is the
 * real one.
 */
public class c_2 extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return K(inflater, container, savedInstanceState);
    }

    public View K(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        E(context);
    }

    public void E(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onDestroy() {
        L();
    }

    public void L() {
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        M();
    }

    public void M() {
        super.onDetach();
    }

    @Override
    public final void onPause() {
        R();
    }

    public void R() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        U();
    }

    public void U() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        W();
    }

    public void W() {
        super.onStop();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        C(requestCode, resultCode, data);
    }

    public void C(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final FragmentActivity d() {
        return getActivity();
    }

    public final Context h() {
        return getContext();
    }

    public final String w(int resId) {
        return getString(resId);
    }

    public final Resources r() {
        return getResources();
    }

    public final void m0(Intent intent) {
        startActivity(intent);
    }
}
