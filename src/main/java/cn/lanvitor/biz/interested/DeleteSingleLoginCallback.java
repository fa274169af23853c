/*
 * Handles the login prompt that DeleteSingleTask shows when the account has the login flag set. A
 * successful login retries the same game through deleteGame, which starts a new DeleteSingleTask.
 * A failed login drops the request.
 */
package cn.lanvitor.biz.interested;

import org.json.JSONObject;

import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;

class DeleteSingleLoginCallback extends JsonResponseHandler {
    final DeleteSingleTask task;

    DeleteSingleLoginCallback(
            DeleteSingleTask deleteSingleTask, PromptParams params) {
        super(params);
        task = deleteSingleTask;
    }

    @Override
    public void handleResponse(boolean success, String message,
            JSONObject response) {
        if (success) {
            // 登录成功后，再次尝试访问接口
            task.owner.deleteGame(task.game);
        }
    }
}
