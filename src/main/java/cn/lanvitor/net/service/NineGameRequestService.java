/*
 * Maps integer request types to Operation instances for the RequestService base class and limits
 * it to three worker threads. getOperationForType creates a new Operation on every call, so no
 * operation object is shared between two requests. Most types end in 01 and advance by 100, but a
 * few runs are consecutive: 1001–1006, 7000–7005, 8000–8003 and 10001–10012. Some numbers inside
 * those runs have no case, and so does any type not listed. Those return null.
 */
package cn.lanvitor.net.service;

import cn.lanvitor.lib.datadroid.e.RequestService;
import cn.lanvitor.lib.datadroid.e.Operation;
import cn.lanvitor.net.operation.ClearCacheOperation;
import cn.lanvitor.net.operation.GetGiftOperation;
import cn.lanvitor.net.operation.GetIncreaseFollowGameOperation;
import cn.lanvitor.net.operation.SearchOperation;
import cn.lanvitor.net.operation.GetPackageOperation;
import cn.lanvitor.net.operation.GetDataOperation;
import cn.lanvitor.net.operation.GetAdListOperation;
import cn.lanvitor.net.operation.GetInputKeywordsOperation;
import cn.lanvitor.net.operation.GetUserInfoOperation;
import cn.lanvitor.net.operation.GetGiftListBookedOperation;
import cn.lanvitor.net.operation.GiftListOperation;
import cn.lanvitor.net.operation.H5DataApiOperation;
import cn.lanvitor.net.operation.HomePageOperation;
import cn.lanvitor.net.operation.IndexCategoryRankOperation;
import cn.lanvitor.net.operation.DailyRecommendOperation;
import cn.lanvitor.net.operation.FocusMapImagesOperation;
import cn.lanvitor.net.operation.ActivityPanelOperation;
import cn.lanvitor.net.operation.GiftIncrCountOperation;
import cn.lanvitor.net.operation.HeadlinesOperation;
import cn.lanvitor.net.operation.HotGameOperation;
import cn.lanvitor.net.operation.IndexNavInfoOperation;
import cn.lanvitor.net.operation.NetGameRankOperation;
import cn.lanvitor.net.operation.NewGameExpectOperation;
import cn.lanvitor.net.operation.NewGameRecommendOperation;
import cn.lanvitor.net.operation.OpenServerInfoOperation;
import cn.lanvitor.net.operation.OpenTestOperation;
import cn.lanvitor.net.operation.GameListOperation;
import cn.lanvitor.net.operation.StatOperation;
import cn.lanvitor.net.operation.InterestedNotifyOperation;
import cn.lanvitor.net.operation.LoadClientParamOperation;
import cn.lanvitor.net.operation.NewGameBrokeOperation;
import cn.lanvitor.net.operation.NotificationListOperation;
import cn.lanvitor.net.operation.LoginStatusOperation;
import cn.lanvitor.net.operation.SceneContentOperation;
import cn.lanvitor.net.operation.SearchAutoCompleteOperation;
import cn.lanvitor.net.operation.ShortenUrlOperation;
import cn.lanvitor.net.operation.SplashUpdateOperation;
import cn.lanvitor.net.operation.ClearSessionOperation;
import cn.lanvitor.net.operation.GameCommentOperation;
import cn.lanvitor.net.operation.SceneInfoOperation;
import cn.lanvitor.net.operation.FeedbackOperation;
import cn.lanvitor.net.operation.ReportOperation;
import cn.lanvitor.net.operation.TopicOperation;
import cn.lanvitor.net.operation.UnfollowGameOperation;
import cn.lanvitor.net.operation.SceneListOperation;
import cn.lanvitor.net.operation.UpdateSessionOperation;
import cn.lanvitor.net.operation.BatchPostOperation;
import cn.lanvitor.net.operation.InitStateHandler;
import cn.lanvitor.net.operation.LaunchTimeHandler;
import cn.lanvitor.net.operation.CategoryListHandler;
import cn.lanvitor.net.operation.UuidReportHandler;
import cn.lanvitor.net.operation.GameListReportHandler;
import cn.lanvitor.net.operation.PacketListReportHandler;
import cn.lanvitor.net.operation.GetRequestHandler;
import cn.lanvitor.net.operation.HtmlTemplateHandler;
import cn.lanvitor.net.operation.NewVersionHandler;
import cn.lanvitor.net.operation.LocalCleanupHandler;
import cn.lanvitor.net.operation.DataPackageListHandler;
import cn.lanvitor.net.operation.DebugLogHandler;
import cn.lanvitor.net.operation.DiscoveryOperation;
import cn.lanvitor.net.operation.SceneOperation;
import cn.lanvitor.net.operation.FollowGameOperation;
import cn.lanvitor.net.operation.GameDetailOperation;
import cn.lanvitor.net.operation.GameIdByPackageOperation;
import cn.lanvitor.net.operation.ResetNewsCountOperation;
import cn.lanvitor.net.operation.ResetMessageCountOperation;
import cn.lanvitor.net.operation.GameStatusOperation;
import cn.lanvitor.net.operation.GameInfoByParamsOperation;
import cn.lanvitor.net.operation.GameInfoByIdsOperation;
import cn.lanvitor.net.operation.GameStrategyOperation;
import cn.lanvitor.net.operation.GameUpdateInfosOperation;
import cn.lanvitor.net.operation.GetBookMsgOperation;
import cn.lanvitor.net.operation.GetFollowGameListOperation;

public final class NineGameRequestService extends RequestService {

    @Override
    protected int getMaximumNumberOfThreads() {
        // The RequestService base class reads this value as its thread limit, so at most three
        // operations run at once.
        return 3;
    }

    @Override
    public Operation getOperationForType(int requestType) {
        // Starting from null means that any type without a case, including the default branch,
        // returns null.
        Operation operation = null;
        // The lookup matches exact values only. A caller's type code must equal one of these
        // constants, because there is no range check or fallback.
        switch (requestType) {
            // The first group uses consecutive codes 1001 to 1006 instead of the step of 100 seen
            // further down.
            case 1001:
                operation = new GameInfoByIdsOperation();
                break;
            // 游戏装态
            case 1002:
                operation = new GameStatusOperation();
                break;
            case 1003:
                operation = new ClearCacheOperation();
                break;
            case 1004:
                operation = new GameListOperation();
                break;
            case 1005:
                operation = new ResetMessageCountOperation();
                break;
            case 1006:
                operation = new ResetNewsCountOperation();
                break;
            case 1201:
                // 1201 reads a "gameUpdateInfos" JSON array string from the request and returns
                // the reply under that same key.
                operation = new GameUpdateInfosOperation();
                break;
            case 1401:
                operation = new GameIdByPackageOperation();
                break;
            case 1501:
                // Classes named with Handler are assigned to the Operation variable, so they
                // implement Operation just like the others.
                operation = new NewVersionHandler();
                break;
            /**
             * 新的获取公告
             */
            case 1601:
                operation = new NotificationListOperation();
                break;
            case 1701:
                operation = new SplashUpdateOperation();
                break;
            case 1801:
                operation = new GameCommentOperation();
                break;
            case 1901:
                operation = new FeedbackOperation();
                break;
            case 2001:
                operation = new ReportOperation();
                break;
            case 2101:
                operation = new SearchAutoCompleteOperation();
                break;
            case 2102:
                operation = new GetInputKeywordsOperation();
                break;
            case 2201:
                operation = new HtmlTemplateHandler();
                break;
            // 重新请求游戏信息
            case 2301:
                operation = new GameInfoByParamsOperation();
                break;
            /*
             * 游戏攻略
             */
            case 2401:
                // 2401 expects an "apk" string in the request and returns a JSON object string
                // under "data".
                operation = new GameStrategyOperation();
                break;
            case 2501:
                operation = new GetAdListOperation();
                break;
            case 2601:
                operation = new DataPackageListHandler();
                break;
            case 3101:
                operation = new H5DataApiOperation();
                break;
            case 3201:
                operation = new GetPackageOperation();
                break;
            case 3301:
                operation = new SearchOperation();
                break;
            case 3401:
                operation = new LoadClientParamOperation();
                break;
            case 3501:
                operation = new GameListReportHandler();
                break;
            case 3601:
                operation = new PacketListReportHandler();
                break;
            case 3701:
                // 3701 sends an empty data object and returns a JSON object string under "data".
                operation = new GetBookMsgOperation();
                break;
            case 3801:
                operation = new SceneOperation();
                break;
            case 3901:
                operation = new SceneContentOperation();
                break;
            case 4001:
                operation = new SceneInfoOperation();
                break;
            case 4101:
                operation = new GetGiftOperation();
                break;
            case 4201:
                operation = new SceneListOperation();
                break;
            case 4301:
                operation = new DailyRecommendOperation();
                break;
            case 4401:
                operation = new FocusMapImagesOperation();
                break;
            /**
             * 原创头条
             */
            case 4501:
                operation = new HeadlinesOperation();
                break;
            case 4601:
                operation = new HotGameOperation();
                break;
            case 4701:
                operation = new NetGameRankOperation();
                break;
            case 4801:
                operation = new NewGameExpectOperation();
                break;
            case 4901:
                operation = new NewGameRecommendOperation();
                break;
            case 5001:
                operation = new OpenTestOperation();
                break;
            case 5101:
                operation = new GiftIncrCountOperation();
                break;
            case 5201:
                operation = new GiftListOperation();
                break;
            case 5301:
                operation = new GetGiftListBookedOperation();
                break;
            case 5401:
                operation = new StatOperation();
                break;
            case 5501:
                operation = new DebugLogHandler();
                break;
            /**
             * 开服信息
             */
            case 5601:
                operation = new OpenServerInfoOperation();
                break;
            /**
             * H5专题
             */
            case 5701:
                operation = new TopicOperation();
                break;
            case 5801:
                operation = new NewGameBrokeOperation();
                break;
            case 5901:
                operation = new IndexCategoryRankOperation();
                break;
            case 6001:
                operation = new CategoryListHandler();
                break;
            case 6101:
            // Six type codes share one GetRequestHandler. Its constructor takes no argument, so
            // the type code itself is not passed on, and whatever sets these requests apart has to
            // come from the Request given to execute.
            case 6201:
            case 6301:
            case 6302:
            case 6401:
            case 6501:
                // Each of these six codes still gets its own new instance, since the constructor
                // runs after the shared label.
                operation = new GetRequestHandler();
                break;
            case 6601:
                operation = new ShortenUrlOperation();
                break;
            // The 7000 run has no 7004 case, so a request of type 7004 falls to default and
            // returns null.
            case 7000:
                operation = new FollowGameOperation();
                break;
            case 7001:
                operation = new UnfollowGameOperation();
                break;
            case 7002:
                // 7002 is the one operation in this package whose success data is an array; it is
                // returned as a JSON string under "list".
                operation = new GetFollowGameListOperation();
                break;
            case 7003:
                operation = new GetIncreaseFollowGameOperation();
                break;
            case 7005:
                operation = new InterestedNotifyOperation();
                break;
            case 7101:
                operation = new GameDetailOperation();
                break;
            case 7201:
                operation = new ActivityPanelOperation();
                break;
            // Codes 8000 to 8003 form another consecutive run with no gaps.
            case 8000:
                operation = new UuidReportHandler();
                break;
            case 8001:
                operation = new BatchPostOperation();
                break;
            case 8002:
                operation = new InitStateHandler();
                break;
            case 8003:
                operation = new LaunchTimeHandler();
                break;
            // The 10000 run covers 10001 to 10005 and 10010 to 10012. Codes 10006 to 10009 have no
            // case and return null.
            case 10001:
                operation = new UpdateSessionOperation();
                break;
            case 10002:
                operation = new LoginStatusOperation();
                break;
            case 10003:
                operation = new LocalCleanupHandler();
                break;
            case 10004:
                operation = new IndexNavInfoOperation();
                break;
            case 10005:
                operation = new HomePageOperation();
                break;
            case 10010:
                operation = new ClearSessionOperation();
                break;
            case 10011:
                operation = new GetUserInfoOperation();
                break;
            case 10012:
                operation = new GetDataOperation();
                break;
            /**
             * 更多游戏的发现
             */
            case 11001:
                // 11001 is the highest code mapped; any larger value reaches default.
                operation = new DiscoveryOperation();
                break;
            default:
                // Nothing is assigned here, so operation stays null for every unmatched type.
                break;
        }
        // The caller gets either a fresh Operation or null, and it receives no exception for an
        // unknown type.
        return operation;
    }
}
