/*
 * Builds a ViewPath for a clicked view by joining its parent ViewGroup's path, found through
 * ViewPathFinder, with the child segment for the view's index in that parent. A view whose parent
 * is not a ViewGroup, such as a root view, is resolved by ViewPathFinder alone. The result takes
 * its view type and index from the child segment and its path strings from the joined text.
 */
package ai.solsavia.code;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * class for resolving view path.
 */
public class ViewPathResolver {
    public static final String LOG_PREFIX = "\u02bb\u02bc\u02bd\u02be\u02bf\u02c9: ";

    public ViewPath resolve(View clickedView) {
        ViewParent parent = clickedView.getParent();
        ViewGroup parentViewGroup = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
        if (parentViewGroup == null) {
            return ViewPathFinder.findForView(clickedView, false);
        } else {
            StringBuilder viewPathString = new StringBuilder();
            StringBuilder idPathString = new StringBuilder();
            String typeString = "";
            // If the parent has no path, the builders start empty and the result holds only the
            // child's segment.
            ViewPath parentPath = ViewPathFinder.findForView(parentViewGroup, false);
            if (parentPath != null) {
                viewPathString.append(parentPath.path);
                idPathString.append(parentPath.idPath);
                typeString = parentPath.viewType;
            }

            ViewPath finalPath = null;
            ViewPath lastChildNodePath = ViewPathFinder.findForChild(clickedView, parentViewGroup.indexOfChild(clickedView), false);
            if (lastChildNodePath != null) {
                // When the child's id path contains "-" and the parent has a type, the last "-" in
                // the parent's id path becomes that type. For example, "a/-" with type "List"
                // becomes "a/List" before the child's segment is appended.
                if (!TextUtils.isEmpty(lastChildNodePath.idPath) &&
                        (lastChildNodePath.idPath.contains("-")) &&
                        !TextUtils.isEmpty(typeString)) {
                    int idx = idPathString.lastIndexOf("-");
                    if (idx != -1)
                        idPathString.replace(idx, idx + 1, typeString);
                }
                viewPathString.append(lastChildNodePath.path);
                idPathString.append(lastChildNodePath.idPath);
                finalPath = new ViewPath(clickedView, lastChildNodePath.viewType, viewPathString.toString(), idPathString.toString(), lastChildNodePath.index);
            }
            // Null when ViewPathFinder gives no child segment, even if the parent's path was
            // found.
            return finalPath;
        }
    }

    public static final class ViewPathResolverHolder {
        public static final ViewPathResolver INSTANCE = new ViewPathResolver();
    }
}
