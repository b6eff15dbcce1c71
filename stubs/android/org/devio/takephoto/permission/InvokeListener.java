package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

/**
 * Stand-in for TakePhoto's InvokeListener, written for this project: asked before each
 * onPickFrom* call whether the permissions it needs are there.
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
