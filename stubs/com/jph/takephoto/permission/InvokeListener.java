// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

/**
 * 每次 TakePhoto 调用前询问是否可以执行
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
