/*
 * Shows a task's web page in a WebView, with a loading view while pages load and an accept button
 * that reports to a parent listener. newInstance stores the url and task in the arguments bundle,
 * and onCreateView reads them back, styles the button, wires the page callbacks and then either
 * loads the url or restores saved WebView state. onResume puts the task's name and note or
 * description in the action bar. onSaveInstanceState saves the WebView state and onDestroy
 * destroys the WebView.
 */
package co.dorsania.patientio.fragment.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.TextViewBrander;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;

public class TaskSignatureContentFragment extends Fragment {
    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.accept_btn)
    TextView mAcceptButton;
    @Bind(R.id.loading_view)
    View mLoadingView;
    private String mUrl;
    private Task mTask;
    private ITaskSignatureContentFragmentListener mListener;

    public TaskSignatureContentFragment() {
    }

    public static TaskSignatureContentFragment newInstance(Context context,
                                                           Task task,
                                                           String url) {
        TaskSignatureContentFragment frag = new TaskSignatureContentFragment();
        Bundle args = new Bundle();
        // ArgUtils returns the bundle to use, so each result is reassigned before being set as the
        // arguments.
        args = ArgUtils.addUrl(args, url);
        args = ArgUtils.addTask(args, task);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = ListenerUtils.findParentListener(ITaskSignatureContentFragmentListener.class, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_signature_content, container, false);
        ButterKnife.bind(this, view);
        // A missing url or task becomes null; a fresh start with an empty url loads nothing.
        mUrl = ArgUtils.getUrl(getArguments()).orNull();
        mTask = ArgUtils.getTask(getArguments()).orNull();
        TextViewBrander brander = new TextViewBrander("PATIENT");
        brander.setBackgroundColor("PRIMARY");
        brander.setBackgroundCornerRadius(getResources().getDimensionPixelSize(R.dimen.cornerRadius));
        brander.setBackgroundTouchAlpha(0.6f);
        brander.brandView(mAcceptButton);

        // Each page start hides the page, shows the loading view and disables accept; each finish
        // reverses this, so accept can be pressed only while a loaded page is shown.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mAcceptButton.setEnabled(true);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mWebView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mAcceptButton.setEnabled(false);
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);

        // On recreation, history is cleared before restoring; if restoreState returns null because
        // nothing was restored, the url is loaded again.
        if (savedInstanceState != null) {
            mWebView.clearHistory();
            if (mWebView.restoreState(savedInstanceState) == null) {
                mWebView.loadUrl(mUrl);
            }
        } else if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }

        // mListener comes from onAttach and is used without a null check.
        mAcceptButton.setOnClickListener(v -> mListener.onAccept());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The action bar is changed only for AppCompatActivity hosts, and title or subtitle is set
        // only when the task value is non-empty.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (mTask != null) {
                    if (!TextUtils.isEmpty(mTask.getName())) {
                        actionBar.setTitle(mTask.getName());
                    }
                    if (!TextUtils.isEmpty(mTask.getTaskNoteOrDescription())) {
                        actionBar.setSubtitle(mTask.getTaskNoteOrDescription());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // mWebView is still null if onCreateView never ran.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            // The saved state goes into the same bundle that onCreateView later receives as
            // savedInstanceState and passes to restoreState.
            mWebView.saveState(outState);
        }
    }

    /**
     * Implemented by a parent of this fragment, which onAttach finds; onAccept fires on each tap
     * of the enabled accept button.
     */
    public interface ITaskSignatureContentFragmentListener {
        void onAccept();
    }
}
