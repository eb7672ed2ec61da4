package co.dorsania.patientio.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * The spinner of the forms, with its prompt as the title of its choices.
 */
public class PromptSpinner extends AppCompatSpinner {

    public PromptSpinner(Context context) {
        super(context);
    }

    public PromptSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
