// Stand-in for the IM SDK and its cloud (called members only, own code): the user and group info
// cache; a miss asks the provider the app registered.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private boolean cacheUserInfo;
    private boolean cacheGroupInfo;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
        cacheUserInfo = cache;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroupInfo = cache;
    }

    public void setUserInfo(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getUserInfo(String userId) {
        UserInfo userInfo = users.get(userId);
        if (userInfo == null && userInfoProvider != null) {
            userInfo = userInfoProvider.getUserInfo(userId);
            if (userInfo != null && cacheUserInfo) {
                users.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    public Group getGroupInfo(String groupId) {
        Group group = groups.get(groupId);
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroupInfo) {
                groups.put(groupId, group);
            }
        }
        return group;
    }
}
