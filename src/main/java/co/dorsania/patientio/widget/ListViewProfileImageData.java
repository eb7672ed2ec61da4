/*
 * List item data for a user, carrying an integer tag, a row-layout flag and a list of contact
 * actions. It starts visible and always reports itself as disabled.
 */
package co.dorsania.patientio.widget;

import co.dorsania.patientio.sdk.model.User;

import java.util.ArrayList;

public class ListViewProfileImageData implements ListViewItemData
{
    private boolean mIsVisible = true;
    private User mUser;
    private int mTag;
    /**
     * The initializer is always overwritten by the constructor's isRow argument.
     */
    private boolean mIsRow = false;
    private ArrayList<ContactAction> mActions;

    public ListViewProfileImageData(User user, ArrayList<ContactAction> actions, boolean isRow)
    {
        mUser = user;
        // Only the constructor turns a null list into an empty one; setActions stores its argument
        // as given. A non-null list is shared with the caller.
        mActions = actions == null ? new ArrayList<ContactAction>() : actions;
        mIsRow = isRow;
    }

    /**
     * Always false.
     */
    @Override
    public boolean getEnabled() {return false;}

    @Override
    public boolean isVisible()
    {
        return mIsVisible;
    }

    @Override
    public void setVisible(boolean isVisible)
    {
        mIsVisible = isVisible;
    }

    public User getUser()
    {
        return mUser;
    }

    public void setUser(User mUser)
    {
        this.mUser = mUser;
    }

    public int getTag()
    {
        return mTag;
    }

    public void setTag(int mTag)
    {
        this.mTag = mTag;
    }

    public boolean isRow()
    {
        return mIsRow;
    }

    public void setIsRow(boolean isRow)
    {
        mIsRow = isRow;
    }

    public ArrayList<ContactAction> getActions()
    {
        return mActions;
    }

    public void setActions(ArrayList<ContactAction> mActions)
    {
        this.mActions = mActions;
    }

    /**
     * Appends to the same list getActions returns.
     */
    public void addAction(ContactAction action)
    {
        mActions.add(action);
    }
}
