/*
 * Tree node for scan results, holding a name, a digest, a title, a description and optional
 * children. reset clears the node and its whole subtree; copy makes a childless node that shares
 * the digest.
 */
package com.qihoo360.mobilesafe.opti.dex;

import java.util.List;

public class ScanNode
{
    public String name = "";
    public Md5Digest digest = new Md5Digest();
    public String title = "";
    public String description = "";
    public List<ScanNode> children = null;

    public void reset()
    {
        name = "";
        // A new digest, not the old one cleared: a copy made before shares the old one.
        digest = new Md5Digest();
        title = "";
        description = "";
        if (children != null) {
            for (ScanNode child : children) {
                child.reset();
            }
            // Children are reset before the list is cleared, so every node in the subtree is
            // emptied, not just unlinked.
            children.clear();
        }
        children = null;
    }

    public ScanNode copy() {
        ScanNode node = new ScanNode();
        node.name = name;
        // The digest is shared rather than copied; that is why reset assigns a new digest instead
        // of clearing this one.
        node.digest = digest;
        node.title = title;
        node.description = description;
        node.children = null;
        return node;
    }
}
