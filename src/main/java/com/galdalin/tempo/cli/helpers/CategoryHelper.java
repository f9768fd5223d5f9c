/*
 * Creates, updates, removes, finds and lists account categories and category types through the
 * account REST helper. Lookups by key, name or id fetch the whole category or type list with a GET
 * and search it locally, so add, update and remove each make a list request before their own.
 * addCategory posts first and falls back to updateCategory or to an " Ignore." message only when
 * the server's error says the category already exists. Add and update both put the resulting key,
 * id and name into the client's replace map as category, categoryId and categoryName.
 */
package com.galdalin.tempo.cli.helpers;

import com.galdalin.tempo.cli.TempoClient;
import com.galdalin.tempo.cli.objects.RemoteCategory;
import com.galdalin.tempo.cli.objects.RemoteCategoryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.swift.common.cli.CliClient;
import org.swift.common.cli.CliUtils;
import org.swift.common.cli.helpers.DefaultRemoteHelper;

@SuppressWarnings("unchecked")
public class CategoryHelper extends Helper {

    /**
     * Version passed to getStandardRequest for the list requests; posts, updates and deletes use
     * the overload without it.
     */
    static final String API = "1";

    public CategoryHelper(TempoClient parClient) {
        super(parClient);
    }

    /**
     * A non-blank type is resolved first and throws if unknown, so no POST is made with a bad
     * type. If the POST fails with a message containing "already exists", doReplace updates the
     * existing category found by parKey. Otherwise doContinue turns the error into an " Ignore."
     * message. doReplace takes precedence when both are set, and any other failure is rethrown.
     */
    public String addCategory(String parKey, String parName, String parCategoryType,
            boolean doReplace, boolean doContinue)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String outMsg = null;

        RemoteCategoryType categoryType = StringUtils.isBlank(parCategoryType) ? null
                : this.getCategoryTypeInternal(parCategoryType, true);

        try {
            RemoteCategory remoteCategory = this.addCategoryInternal(parKey, parName, categoryType);
            outMsg = "Category " + CliUtils.quoteString(parKey) + " added with id " + remoteCategory.getId()
                    + " and name " + CliUtils.quoteString(remoteCategory.getName()) + ".";
        } catch (CliClient.RemoteRestException e) {
            boolean alreadyExists = e.getMessage().contains("already exists");

            if (alreadyExists && doReplace)
                outMsg = this.updateCategory(null, parKey, parName, categoryType);
            else if (doContinue && alreadyExists)
                outMsg = e.getMessage() + ". Ignore.";
            else
                throw e;
        }

        return (outMsg);
    }

    /**
     * A blank key or name is filled from the other, so key null and name "Travel" posts both as
     * "Travel". The type goes as a nested categorytype object with its id and name.
     */
    public RemoteCategory addCategoryInternal(String parKey, String parName, RemoteCategoryType parRemoteType)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String api = "/category";
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api);

        JSONObject jCategory = new JSONObject();
        jCategory.put("key", StringUtils.isBlank(parKey) ? parName : parKey);
        jCategory.put("name", StringUtils.isBlank(parName) ? parKey : parName);
        if (null != parRemoteType) {
            JSONObject jType = new JSONObject();
            // The nested object is added before it is filled; the body holds that same map, so the
            // later puts still reach it.
            jCategory.put("categorytype", jType);
            jType.put("id", parRemoteType.getId());
            jType.put("name", parRemoteType.getName());
        }

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.POST,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", jCategory.toString());
        // The created category is built from the response body, so the id it carries is the one
        // the server assigned.
        RemoteCategory category = new RemoteCategory(client.getAccountRemoteHelper().getResponseJson());

        client.getReplaceMap().put("category", category.getKey());
        client.getReplaceMap().put("categoryId", category.getIdString());
        client.getReplaceMap().put("categoryName", category.getName());

        return (category);
    }

    /**
     * With an id, the category is found by id and renamed to parKey, which must not already be in
     * use. Without an id, parKey only locates the category and the key stays the same. A null
     * category type sends none.
     */
    public String updateCategory(Long parId, String parKey, String parName, RemoteCategoryType parRemoteType) throws CliClient.ClientException, CliClient.RemoteRestException {
        String outMsg;
        RemoteCategory category;

        if (parId != null) {
            // An id that matches no category throws here, before the new key is checked.
            category = this.getCategoryInternal(parId, null, true);
            // The new key is looked up like any category reference, by name or id and then by
            // description; any hit throws, so no PUT is sent.
            RemoteCategory found = this.getCategoryInternal(null, parKey, false);
            if (found != null)
                throw new CliClient.ClientException("Category with key " + CliUtils.quoteString(parKey) + " already exists.");
            category.setKey(parKey);
        } else {
            category = this.getCategoryInternal(null, parKey, true);
        }
        // A blank name keeps the current name; the key is kept unchanged when no id was given.
        if (StringUtils.isNotBlank(parName)) 
            category.setName(parName);

        // The returned category is the one in the PUT response, so the message shows what the
        // server stored.
        category = this.updateCategoryInternal(category, parRemoteType);

        outMsg = "Category with id " + category.getId() + " updated with key " + CliUtils.quoteString(category.getKey()) + " and name "
                + CliUtils.quoteString(category.getName()) + ".";

        return (outMsg);
    }

    /**
     * Sends the full id, key and name to /category/<id>, adds the type only when one is given, and
     * rebuilds the category from the response. The replace map entries are overwritten with the
     * updated values under the same keys used on add.
     */
    public RemoteCategory updateCategoryInternal(RemoteCategory parRemoteCategory, RemoteCategoryType parRemoteType)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String api = "/category/" + parRemoteCategory.getIdString();
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api);

        JSONObject jBody = new JSONObject();
        jBody.put("id", parRemoteCategory.getId());
        jBody.put("key", parRemoteCategory.getKey());
        jBody.put("name", parRemoteCategory.getName());
        if (null != parRemoteType) {
            JSONObject jType = new JSONObject();
            jBody.put("categorytype", jType);
            jType.put("id", parRemoteType.getId());
            jType.put("name", parRemoteType.getName());
        }

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.PUT,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", jBody.toString());
        RemoteCategory category = new RemoteCategory(client.getAccountRemoteHelper().getResponseJson());

        client.getReplaceMap().put("category", category.getKey());
        client.getReplaceMap().put("categoryId", category.getIdString());
        client.getReplaceMap().put("categoryName", category.getName());

        return(category);
    }

    /**
     * Input that parses as a long counts as an id, and only key input lets the lookup throw by
     * itself. Numeric input that finds nothing returns null and is thrown just below instead. So
     * without doContinue a missing category throws either way, with the same not-found text.
     */
    public String removeCategory(String parCategory, boolean doContinue) throws CliClient.ClientException, CliClient.RemoteRestException {
        String outMsg;

        boolean isByKey = !(CliUtils.getLong(parCategory, null) != null);
        RemoteCategory category = this.getCategoryInternal(null, parCategory, !doContinue && isByKey);
        if (null == category) {
            outMsg = this.getCategoryNotFoundMessage(parCategory);
            if (!doContinue)
                throw new CliClient.ClientException(outMsg);
            outMsg += " Ignore.";
        } else {
            outMsg = this.removeCategoryInternal(category, doContinue); 
        }

        return (outMsg);
    }

    /**
     * A not-found response from the DELETE throws unless doContinue, in which case the message is
     * returned with " Ignore."; that message names the category by name while the success message
     * uses its key. Other failures propagate.
     */
    public String removeCategoryInternal(RemoteCategory remoteCategory, boolean doContinue)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String outMsg;

        String api = "/category/" + remoteCategory.getIdString();
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api);

        try {
            client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.DELETE,
                    DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", null);
            outMsg = "Category " + CliUtils.quoteString(remoteCategory.getKey()) + " removed.";
        } catch (CliClient.RemoteResourceNotFoundException rnfe) {
            outMsg = getCategoryNotFoundMessage(remoteCategory.getName());
            if (!doContinue)
                throw new CliClient.ClientException(outMsg);
            outMsg += " Ignore.";
        }

        return (outMsg);
    }

    /**
     * Fetches every category without a filter on each call. An id is matched by its string form
     * with findById; otherwise the text is tried with findByNameOrId and then findByDescription.
     * With doException a miss throws naming the id or the text; otherwise null is returned.
     */
    public RemoteCategory getCategoryInternal(Long parIdentifier, String parCategoryName, boolean doException)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteCategory category = null;

        List<RemoteCategory> categoryList = this.getCategoryListInternal(Integer.MAX_VALUE, null);

        if (parIdentifier != null) {
            category = RemoteCategory.findById(Long.toString(parIdentifier), categoryList);
        } else {
            category = RemoteCategory.findByNameOrId(parCategoryName, categoryList);
            if (category == null) {
                category = RemoteCategory.findByDescription(parCategoryName, categoryList, false);
            }
        }

        if (doException && null == category)
            throw new CliClient.ClientException(this.getCategoryNotFoundMessage(parIdentifier != null ? Long.toString(parIdentifier) : parCategoryName));

        return (category);
    }

    protected String getCategoryNotFoundMessage(String category) {
        return "Category " + CliUtils.quoteString(category) + " not found.";
    }

    /**
     * The header is skipped when appending to an existing file, and a non-empty list is passed to
     * standardFinishNew as the success flag.
     */
    public String getCategoryList(int maxRows, Pattern filter) throws CliClient.ClientException, CliClient.RemoteRestException {
        List<RemoteCategory> list = this.getCategoryListInternal(maxRows, filter);

        StringBuilder out = new StringBuilder();
        if (!client.isExistingFileWithAppend()) {
            RemoteCategory.appendCsvHeader(out);
            out.append("\n");
        }
        for (RemoteCategory category : list) {
            category.appendCsv(out);
            out.append("\n");
        }

        String msg = list.size() + " categories in list";
        return (client.standardFinishNew(msg, list.size() > 0, out));
    }

    /**
     * The maxRows check runs after each response element and before sorting, so the result is the
     * first maxRows whole-name matches in response order, sorted afterwards. A maxRows of zero or
     * less still lets the first element through if it matches.
     */
    public List<RemoteCategory> getCategoryListInternal(int maxRows, Pattern filter)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        String api = "/category";
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api, API);

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", null);

        List<RemoteCategory> listResource = new ArrayList<>();
        JSONArray jResponse = client.getAccountRemoteHelper().getResponseJsonArray();
        for (Object o : jResponse) {
            if (o instanceof JSONObject) {
                RemoteCategory CategoryResource = new RemoteCategory((JSONObject) o);
                if (filter == null || filter.matcher(CategoryResource.getName()).matches()) {
                    listResource.add(CategoryResource);
                }
            }

            if (listResource.size() >= maxRows)
                break;
        }

        Collections.sort(listResource);
        return (listResource);
    }

    /**
     * Loads every type and matches the text by name or id; a miss with doException throws a
     * message listing the valid type names.
     */
    public RemoteCategoryType getCategoryTypeInternal(String parCategoryTypeName, boolean doException)
            throws CliClient.ClientException, CliClient.RemoteRestException {
        RemoteCategoryType categoryType = null;

        List<RemoteCategoryType> categoryTypeList = this.getCategoryTypeListInternal(Integer.MAX_VALUE, null);
        categoryType = RemoteCategoryType.findByNameOrId(parCategoryTypeName, categoryTypeList, true);

        if (doException && null == categoryType)
            throw new CliClient.ClientException(this.getCategoryTypeNotFoundMessage(parCategoryTypeName, categoryTypeList));

        return (categoryType);
    }

    protected String getCategoryTypeNotFoundMessage(String categoryType, List<RemoteCategoryType> categoryTypeList) {
        return "Category type " + CliUtils.quoteString(categoryType) + " not found. Valid types are "
                + RemoteCategoryType.getNameListAsString(categoryTypeList) + ".";
    }

    /**
     * GETs /category/type and wraps each JSON object as a type, with the same whole-name filter,
     * row cut-off and final sort as the category list.
     */
    public List<RemoteCategoryType> getCategoryTypeListInternal(int maxRows, Pattern filter)
            throws CliClient.ClientException, CliClient.RemoteRestException {

        String api = "/category/type";
        String endpoint = client.getAccountRemoteHelper().getStandardRequest(api, API);

        client.getAccountRemoteHelper().restRequest(DefaultRemoteHelper.RequestType.GET,
                DefaultRemoteHelper.RequestContentType.JSON, endpoint, "", null);

        List<RemoteCategoryType> listResource = new ArrayList<>();
        JSONArray jResponse = client.getAccountRemoteHelper().getResponseJsonArray();
        for (Object o : jResponse) {
            if (o instanceof JSONObject) {
                RemoteCategoryType CategoryResource = new RemoteCategoryType((JSONObject) o);
                if (filter == null || filter.matcher(CategoryResource.getName()).matches()) {
                    listResource.add(CategoryResource);
                }
            }

            if (listResource.size() >= maxRows)
                break;
        }

        Collections.sort(listResource);
        return (listResource);
    }

}
