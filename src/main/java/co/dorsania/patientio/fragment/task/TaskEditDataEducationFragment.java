/*
 * Displays a task's content URL in a WebView placed in the container supplied by
 * TaskEditDataFragment, and saves and restores the page state across recreation. Because an
 * education task has no input, it always counts as valid, so the inherited done button is enabled.
 * When the host activity reports that the video was watched, the task is completed on resume. Back
 * presses step through the web history, and a menu item opens the same URL through an intent.
 */
package co.dorsania.patientio.fragment.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.TaskDetailsActivity;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.IntentUtils;

public class TaskEditDataEducationFragment extends TaskEditDataFragment {

    private String mUrl;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Passing true attaches the layout to the task-specific container straight away, so the
        // returned view is that container and the WebView lookup searches inside it.
        View view = inflater.inflate(R.layout.fragment_task_details_education, container, true);
        mUrl = task.getTaskContentURL();
        mWebView = (WebView) view.findViewById(R.id.task_details_web_view);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Restore the saved state, or load the url if there is no saved state
        if (savedInstanceState != null) {
            // restoreState rebuilds the back and forward list, so any existing history is cleared
            // first and does not mix with it.
            mWebView.clearHistory();
            mWebView.restoreState(savedInstanceState);
        } else if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onDestroy() {
        // This assumes the view was created; otherwise mWebView is still null here.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataChanged();

        // Complete the task right away once the video has been watched
        if (((TaskDetailsActivity) getActivity()).isVideoCompleted()) {
            // hasValidData is always true, so this stores "1" as the data, sets COMPLETE and
            // passes the task to the edit listener.
            performDoneAction();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    /**
     * @return true if it did something with a back button press. False otherwise.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = true;
        // A non-empty child back stack in the base class takes priority; web history is only
        // stepped through after that.
        if (!super.onBackPressed()) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // Returning false lets the host handle the press, for example to leave the screen.
                consumed = false;
            }
        }
        return consumed;
    }

    @Override
    public boolean hasValidData() {
        // There is no data to enter for this task, so the done action is always allowed.
        return true;
    }

    @Override
    public String getData() {
        // Placeholder value, since this task has no real data.
        return "1";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_task_education, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_website:
                Intent intent = IntentUtils.createWebIntent(mUrl);
                startActivity(intent);
                break;
            default:
                // Unmatched ids fall through to the base class, which still handles the info item.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
