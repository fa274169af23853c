/*
 * Handles the login prompt that DeleteSelectedTask shows when the account has the login flag set.
 * Only a successful login acts: it runs the batch delete again through reloadAfterDelete, which
 * starts a new DeleteSelectedTask. A failed login is ignored.
 */
package cn.lanvitor.biz.interested;

import org.json.JSONObject;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

class DeleteSelectedLoginCallback extends JsonResponseHandler {
    final DeleteSelectedTask task;

    DeleteSelectedLoginCallback(DeleteSelectedTask deleteSelectedTask,
            PromptParams params) {
        super(params);
        task = deleteSelectedTask;
    }

    @Override
    public void handleResponse(boolean success, String message,
            JSONObject response) {
        if (success) {
            // 登录成功后，再次尝试访问接口
            task.owner.reloadAfterDelete();
        }
    }
}
