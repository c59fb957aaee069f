/*
 * Holds the endpoint addresses of the remote API as string constants, each formed by appending a
 * path name to the shared base address mainApiUrl. Callers elsewhere read these fields directly,
 * and the class has no methods or state beyond them. Every field is a static final String built
 * only from literals and other such constants. Java therefore treats them as compile-time
 * constants and copies their values into the classes that use them, so a change here takes effect
 * only after those classes are recompiled.
 */
package com.cybetec.client;

/**
 * Only static fields are declared here, so nothing needs an instance.
 */
public class Url {




    /**
     * sub and api are the two variable pieces of the base address. sub sits right after the scheme
     * as a host prefix, and api is the trailing path segment. Because api ends in a slash,
     * endpoint names can be appended with no separator.
     */
    public static final String sub = "apihost.";
    public static final String api = "api/";
    /**
     * For example, mainApiUrl + "postCreate" yields the scheme, the sub prefix, the host, "api/"
     * and then "postCreate", with no doubled slash. Every constant below depends on this one, so
     * changing the host or prefix moves all of them at once. WeUrl keeps its own copy of these
     * three values, and that copy does not follow a change here.
     */
    public static final String mainApiUrl = "https://"+sub+"service.example/"+api;
    public static final String postCreate = mainApiUrl+"postCreate";
    public static final String postDeleteItems = mainApiUrl+"postDeleteItems";
    public static final String sendPostItem = mainApiUrl+"sendPostItem";
    public static final String setSubItem = mainApiUrl+"setSubItem";
    public static final String sendImageItem = mainApiUrl+"sendImageItem";
    public static final String sendImagesItem = mainApiUrl+"sendImagesItem";
    public static final String sendVideoItem = mainApiUrl+"sendVideoItem";
    public static final String postDeleteSubItem = mainApiUrl+"postDeleteSubItem";
    public static final String setAboutPost = mainApiUrl+"setAboutPost";
    public static final String newImage = mainApiUrl+"newImage";
    public static final String postAddApp = mainApiUrl+"postAddApp";
    public static final String newLike = mainApiUrl+"newLike";
    public static final String getPostIndex = mainApiUrl+"getPostIndex";
    public static final String getPostSingular = mainApiUrl+"getPostSingular";
    public static final String fastCommentCreate = mainApiUrl+"fastCommentCreate";
    public static final String getFollowApps = mainApiUrl+"getFollowApps";
    public static final String getExploreApps = mainApiUrl+"getExploreApps";
    public static final String getAppWithSlug = mainApiUrl+"getAppWithSlug";
    public static final String getPostItem = mainApiUrl+"getPostItem";

    public static final String getPostFooterExtra = mainApiUrl+"getPostFooterExtra";
    public static final String getProfile = mainApiUrl+"getProfile";
    /**
     * The path segment is "getAllNotifactions", not the field name. Search for the string rather
     * than the field when matching this constant to a server route.
     */
    public static final String getNotifactions =mainApiUrl+"getAllNotifactions";
    public static final String setShowConversation =mainApiUrl+"setShowConversation";
    public static final String exitConversation =mainApiUrl+"exitConversation";
    public static final String getContainerPostIndex =mainApiUrl+"getContainerPostIndex";
    public static final String getPostLikes =mainApiUrl+"getPostLikes";
    public static final String appControl =mainApiUrl+"appControl";
    public static final String updateProfile =mainApiUrl+"updateProfile";
    public static final String newPostViewInfo =mainApiUrl+"newPostViewInfo";
    public static final String appItems =mainApiUrl+"appItems";
    /**
     * getAutoLogins, loginNewToken, createFastAccount and loginWithId all point to paths with a
     * "new" prefix. Their field names and the request paths they produce therefore differ.
     */
    public static final String getAutoLogins =mainApiUrl+"newgetAutoLogins";
    public static final String loginNewToken =mainApiUrl+"newloginNewToken";
    public static final String loginProfile =mainApiUrl+"loginProfile";
    public static final String createNewPublisher =mainApiUrl+"createNewPublisher";
    public static final String loginUser =mainApiUrl+"loginUser";
    public static final String logoutUser =mainApiUrl+"logoutUser";
    /**
     * The value is split across two lines but is still one constant expression, so it is inlined
     * like the rest.
     */
    public static final String createFastAccount =
            mainApiUrl+"newcreateFastAccount";
    public static final String searchDashbord =
            mainApiUrl+"searchDashbord";





    public static final String loginWithId  = mainApiUrl+"newloginWithId";
    public static final String newRegister  = mainApiUrl+"newRegister";
    public static final String getMessages  = mainApiUrl+"getMessages";
    public static final String getLastMessages  = mainApiUrl+"getLastMessages";
    /**
     * This holds the same value as WeUrl.getAppConfig, because both bases and both path names
     * match. Either field reaches the same endpoint only while the two bases stay equal.
     */
    public static final String getAppConfig  = mainApiUrl+"getAppConfig";
    public static final String getDevices  = mainApiUrl+"getDevices";
    public static final String newMessage  = mainApiUrl+"newMessage";
    public static final String newConversation  = mainApiUrl+"newConversation";
    /**
     * The path is "getUserAllConversations", which contains an "All" that the field name omits.
     */
    public static final String getUserConversations  = mainApiUrl+"getUserAllConversations";
    public static final String setProfilGroup  = mainApiUrl+"setProfilGroup";
    public static final String logoutDevices  = mainApiUrl+"logoutDevices";
    public static final String refreshFriendRelation  = mainApiUrl+"refreshFriendRelation";
    public static final String getAllCategory  = mainApiUrl+"getAllCategory";
    public static final String deleteCategory  = mainApiUrl+"deleteCategory";
    public static final String editCategory  = mainApiUrl+"editCategory";
    public static final String editPostCategory  = mainApiUrl+"editPostCategory";
    public static final String setNotifactionShow  = mainApiUrl+"setNotifactionShow";
    public static final String setUserFollowApp  = mainApiUrl+"setUserFollowApp";
    public static final String getUserFollowAppCount  = mainApiUrl+"getUserFollowAppCount";
    public static final String getProfileFriends  = mainApiUrl+"getProfileFriends";
    public static final String getUserNotifactions  = mainApiUrl+"getUserNotifactions";
    public static final String getProfilGroups  = mainApiUrl+"getProfilGroups";
    public static final String deletePost  = mainApiUrl+"deletePost";
    public static final String sharePost  = mainApiUrl+"sharePost";
    public static final String getComments  = mainApiUrl+"getComments";
    public static final String getHashtags  = mainApiUrl+"getHashtags";
    public static final String newAppAuto  = mainApiUrl+"newAppAuto";
    public static final String editAuto  = mainApiUrl+"editAuto";
    public static final String getUserAutos  = mainApiUrl+"getUserAutos";
    public static final String getAuto  = mainApiUrl+"getAuto";
    public static final String getLanguages = mainApiUrl+"getLanguages";
    public static final String getCountries = mainApiUrl+"getCountries";
    public static final String getUserPostItem  = mainApiUrl+"getUserPostItem";
    public static final String getUserAppsWithProfiles  = mainApiUrl+"getUserAppsWithProfiles";
    public static final String updateProfileImage  = mainApiUrl+"updateProfileImage";
    public static final String getAppProfiles  = mainApiUrl+"getAppProfiles";
    public static final String uploadAutoFile  = mainApiUrl+"uploadAutoFile";
    public static final String deleteAppAuto  = mainApiUrl+"deleteAppAuto";
    public static final String getAppMenu  = mainApiUrl+"getAppMenu";
    public static final String getProfileMenu  = mainApiUrl+"getProfileMenu";
    public static final String userSetManager  = mainApiUrl+"userSetManager";
    public static final String searchUser  = mainApiUrl+"searchUser";
    public static final String userBlock  = mainApiUrl+"userBlock";
    public static final String deletePostItem  = mainApiUrl+"deletePostItem";
    public static final String addUserRss  = mainApiUrl+"addUserRss";
    public static final String editUserRss  = mainApiUrl+"editUserRss";
    public static final String deleteUserRss  = mainApiUrl+"deleteUserRss";
    public static final String refreshYoutube  = mainApiUrl+"refreshYoutube";
    public static final String addYoutube  = mainApiUrl+"addYoutube";
    public static final String deleteYoutube  = mainApiUrl+"deleteYoutube";
    public static final String adminPublishPost  = mainApiUrl+"adminPublishPost";
    public static final String deleteFacebookPage  = mainApiUrl+"deleteFacebookPage";
    /**
     * The list ends here. A new endpoint is added as another constant of the form mainApiUrl +
     * name. The name takes no leading slash, since the base already ends in one.
     */
    public static final String addFacebookPage  = mainApiUrl+"addFacebookPage";

}
