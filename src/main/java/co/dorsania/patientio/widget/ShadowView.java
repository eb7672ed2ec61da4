package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import co.dorsania.patientio.util.ShadowDrawUtils;

/**
 * The shadow cast downwards by the edge above this view, such as a toolbar over a list.
 */
public class ShadowView extends View {

    private final Path mEdge = new Path();

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw because the width can change; reusing one Path avoids
        // allocating every frame.
        mEdge.reset();
        // The edge runs along the top, so the shadow falls down into this view.
        mEdge.moveTo(0, 0);
        mEdge.lineTo(getWidth(), 0);
        ShadowDrawUtils.getInstance(getContext()).drawShadow(canvas, mEdge);
    }
}
