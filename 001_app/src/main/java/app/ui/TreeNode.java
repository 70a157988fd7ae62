/*
 * Simple tree whose nodes hold optional text and an ordered list of children that are either
 * nested TreeNodes or NameValuePairs. toString prints the text and then each child on its own
 * line, recursing through nested nodes, and equals and hashCode both use the text and the children
 * list.
 */
package app.ui;

import java.util.Vector;

public final class TreeNode
{
    public String text;
    public Vector children = new Vector();

    public final void addNode( TreeNode child )
     {
        children.addElement(child);
     }

    public final void addItem( NameValuePair nv )
    {
       // Pairs whose value is empty are dropped, so they never appear in toString or affect
       // equality.
       if(!nv.isValueEmpty())
        children.addElement(nv);
    }

    public final String toString()
    {
        StringBuffer  sb = new StringBuffer();
        if(text != null )  sb.append(text).append("\n");

        for ( int i = 0; i < children.size(); i++ )
        {
                sb.append( children.elementAt(i).toString() ).append("\n");
        }

        return sb.toString();
    }


    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(o != null && getClass() == o.getClass())
        {
            TreeNode treenode = (TreeNode)o;
            // Children are compared element by element through Vector.equals, so two trees are
            // equal only if their whole subtrees match in the same order.
            if(children != null ? !children.equals(treenode.children) : treenode.children != null)
                return false;
            return text != null ? text.equals(treenode.text) : treenode.text == null;
        } else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        int i = text == null ? 0 : text.hashCode();
        // e.g. null text gives 0, so the hash is then just the children list's hash.
        return 29 * i + (children == null ? 0 : children.hashCode());
    }
}
