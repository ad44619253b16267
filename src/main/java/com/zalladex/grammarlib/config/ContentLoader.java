/*
 * Loads the app's content (games, categories, test classes, cross-sell apps, attachments, question
 * sets and learn material) from JSON under LangManager's content path, and keeps each result in a
 * static cache field. Each getter loads its data on the first call, while its field is null, and
 * returns the cached object after that. invalidate() nulls every cache, so the next calls reload
 * from whatever path LangManager gives at that time. Question sets and learn material are read as
 * Base64 text and decrypted through CryptoHelper; question sets fall back to a plain JSON
 * resource. The lookup helpers scan the cached lists by id or code.
 */
package com.zalladex.grammarlib.config;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.lib.JSONResourceReader;
import com.zalladex.grammarlib.model.Attachment;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.MyAppXSell;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.TestClass;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentLoader {
    /**
     * Each cache is null until its loader first succeeds, and null again after invalidate(); the
     * fields are static, so every caller shares one copy.
     */
    static List<Game> listGames;
    static List<QuestionSetCategory> listQuestionCategory;
    static List<TestClass> listTestClass;
    static HashMap<String, QuestionSet> questionSets;
    static HashMap<String, QuestionSetLearn> questionSetLearn;
    static MyAppXSell appXSell;
    static List<Attachment> listAttachments;
    static HashMap<String, QuestionSet> questionSetDescriptor;
    static List<QuestionSetCategory> listQuestionCategoryLearn;

    /**
     * Parses game.json into a fixed-size list backed by the parsed array. On IOException it
     * returns null and leaves the cache null, so the next call tries again.
     */
    public static List<Game> getGames() {
        if (listGames == null) {
            try {
                JSONResourceReader jsonReader =
                        new JSONResourceReader(AppLib.getContext().getResources(), LangManager.getInstance().getContentFilesPath() + "game.json", AppLib.getContext());
                Game[] games = jsonReader.constructUsingGson(Game[].class);
                listGames = Arrays.asList(games);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return listGames;
    }

    /**
     * Copies the parsed categories into a growable list; that same list is returned until
     * invalidate(), and loadQuestionSetDescriptorMap reads its QuestionSet objects.
     */
    public static List<QuestionSetCategory> getQuestionCategoryDescriptor() {
        if (listQuestionCategory == null) {
            try {
                JSONResourceReader jsonReader =
                        new JSONResourceReader(AppLib.getContext().getResources(), LangManager.getInstance().getContentFilesPath() + "descriptor.json", AppLib.getContext());
                QuestionSetCategory[] listCategory = jsonReader.constructUsingGson(QuestionSetCategory[].class);
                listQuestionCategory = new ArrayList<>();
                for (int i = 0; i < listCategory.length; i++) {
                    listQuestionCategory.add(listCategory[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return listQuestionCategory;
    }

    /**
     * Parses descriptor.json on its own, apart from getQuestionCategoryDescriptor's cache, and
     * keeps a category only if one of its items has hasLearn() true. For example, category A with
     * no learn items and category B with one give [B].
     */
    public static List<QuestionSetCategory> getQuestionCategoryDescriptorForLearn() {
        if (listQuestionCategoryLearn == null) {
            try {
                JSONResourceReader jsonReader =
                        new JSONResourceReader(AppLib.getContext().getResources(), LangManager.getInstance().getContentFilesPath() + "descriptor.json", AppLib.getContext());
                QuestionSetCategory[] listCategory = jsonReader.constructUsingGson(QuestionSetCategory[].class);
                listQuestionCategoryLearn = new ArrayList<>();
                for (int i = 0; i < listCategory.length; i++) {
                    // See is minimum one learn material exists
                    boolean has = false;
                    for (QuestionSet setItr : listCategory[i].getItems()) {
                        if (setItr.hasLearn()) {
                            has = true;
                            break;
                        }
                    }
                    if (has)
                        listQuestionCategoryLearn.add(listCategory[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return listQuestionCategoryLearn;
    }

    /**
     * Wraps the parsed array in an ArrayList, so this list can be changed, unlike the fixed-size
     * list from getGames.
     */
    public static List<TestClass> getTestClass() {
        if (listTestClass == null) {
            try {
                JSONResourceReader jsonReader =
                        new JSONResourceReader(AppLib.getContext().getResources(), LangManager.getInstance().getContentFilesPath() + "class.json", AppLib.getContext());
                TestClass[] testClasses = jsonReader.constructUsingGson(TestClass[].class);
                listTestClass = new ArrayList<>(Arrays.asList(testClasses));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return listTestClass;
    }

    /**
     * apps.json is parsed as one object, not as an array.
     */
    public static MyAppXSell getApps() {
        if (appXSell == null) {
            try {
                JSONResourceReader jsonReader =
                        new JSONResourceReader(AppLib.getContext().getResources(), LangManager.getInstance().getContentFilesPath() + "apps.json", AppLib.getContext());
                appXSell = jsonReader.constructUsingGson(MyAppXSell.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return appXSell;
    }

    /**
     * Only clears the references; nothing is read again until a getter is next called.
     */
    public static void invalidate() {
        listGames = null;
        appXSell = null;
        listQuestionCategory = null;
        listTestClass = null;
        questionSets = null;
        listAttachments = null;
        questionSetLearn = null;
        listQuestionCategoryLearn = null;
        questionSetDescriptor = null;
    }

    /**
     * The asset path here is fixed and does not follow the content path. Each object must list id,
     * type and attachment in that order. Any other key order leaves that field null, its value is
     * skipped and so is the entry. An object with more than three keys makes endObject throw.
     */
    public static List<Attachment> getAttachmentsReadAsstream() {
        if (listAttachments == null) {
            try (InputStream stream = AppLib.getContext().getAssets().open("tests/attachments.json")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                JsonReader jReader = new JsonReader(reader);
                jReader.beginArray();
                while (jReader.hasNext()) {
                    jReader.beginObject();
                    String idStr = null, type = null, contentId = null;
                    if (jReader.nextName().equals("id")) {
                        idStr = jReader.nextString();
                    } else jReader.skipValue();
                    if (jReader.nextName().equals("type")) {
                        type = jReader.nextString();
                    } else jReader.skipValue();
                    if (jReader.nextName().equals("attachment")) {
                        contentId = jReader.nextString();
                    } else jReader.skipValue();
                    // The list is created at the first complete entry. An empty array, or a file
                    // with no complete entry, leaves listAttachments null, so every later call
                    // reads the asset again.
                    if (idStr != null && type != null && contentId != null) {
                        if (listAttachments == null) {
                            listAttachments = new ArrayList<>();
                        }
                        // The id text is parsed as an int, for example "12" gives 12; the
                        // constructor takes id, attachment, type, which differs from the key order
                        // in the file.
                        listAttachments.add(new Attachment(Integer.valueOf(idStr), contentId, type));
                    }
                    jReader.endObject();
                }
                jReader.endArray();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return listAttachments;
    }

    /**
     * Returns the cached set for the code if present; otherwise it tries the encrypted file, then
     * the same name as plain JSON. It caches the result only when the set has an item list.
     */
    public static QuestionSet loadQuestionSetFromCode(String code) {
        Game game = new Game();
        QuestionSet questSetItem = null;
        if (questionSets == null)
            questionSets = new HashMap<>();
        else {
            // Get from cache
            for (Map.Entry<String, QuestionSet> entry : questionSets.entrySet()) {
                String keyKat = entry.getKey();
                QuestionSet questSetItemEach = entry.getValue();
                // Keys are compared with equals, so this scan gives the same result as
                // questionSets.get(code).
                if (code.equals(keyKat))
                    return questSetItemEach;
            }
        }

        // Read from file
        try {
            // The file is read as bytes, Base64-decoded, then decrypted with the lower-cased
            // password of a new Game and a fixed string. Any exception here (missing file, bad
            // Base64, failed decryption, bad JSON) is only printed and leaves questSetItem null.
            byte[] valueDecoded = Base64.decode(CryptoHelper.loadFileAsBytesArray(LangManager.getInstance().getContentFilesPath() + code + ".json"), Base64.DEFAULT);

            String veryfyContentMagicId = new String(Arrays.copyOfRange(valueDecoded, 0, 1));
            String json = CryptoHelper.decrRi(
                    valueDecoded,
                    game.getPw().toLowerCase(), // Use lower case!
                    "1963254892172453",
                    "UTF-8"
            );
            questSetItem = new Gson().fromJson(json, QuestionSet.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (questSetItem == null) {
            // See json files
            try {
                // Plain-JSON fallback for the same file name; a failure is logged with the code
                // and the method returns null.
                JSONResourceReader jsonReader =
                        new JSONResourceReader(AppLib.getContext().getResources(), LangManager.getInstance().getContentFilesPath() + code + ".json", AppLib.getContext());
                questSetItem = jsonReader.constructUsingGson(QuestionSet.class);
            } catch (Exception e) {
                LogManager.getInstance().logException(new Exception("Error while reading QuetionSet from code:"+code));
            }
        }


        // Each item gets the set's own getCode(), not the requested code. A set whose item list is
        // null is returned but not cached, so it is read again on the next call.
        if (questSetItem != null && questSetItem.getItems() != null) {
            // Copy the QuestionSetCode for all the items in the QuestionSet
            for (int index = 0; index < questSetItem.getItems().size(); index++) {
                questSetItem.getItems().get(index).setQuestionSetCode(questSetItem.getCode());
            }
            questionSets.put(code, questSetItem);
        }
        return questSetItem;
    }

    /**
     * With testClassId 1, the kategoriaId is looked up among test classes: (5, 1) returns the
     * TestClass with id 5. Otherwise a positive kategoriaId is looked up among categories: (5, 2)
     * returns category 5, and (0, 2) returns null.
     */
    public static QuestionSetGroup getQuestionSetGroupById( int kategoriaId, int testClassId) {
        if (testClassId==1) {
            return  getTestClassById(kategoriaId);
        } else if (kategoriaId > 0) {
            // Get TestKategori object
            return getQuestionSetCategoryById(kategoriaId);
        }
        return null;
    }

    /**
     * Linear scan of the cached categories; returns the first with a matching id, or null.
     */
    private static QuestionSetCategory getQuestionSetCategoryById(int kategoriaId) {
        List<QuestionSetCategory> kategorias = getQuestionCategoryDescriptor();
        for (int itemCounter = 0; itemCounter < kategorias.size(); itemCounter++) {
            if (kategorias.get(itemCounter).getId() == kategoriaId) {
                return kategorias.get(itemCounter);
            }
        }
        return null;
    }

    /**
     * Linear scan of the cached test classes; returns the first with a matching id, or null.
     */
    private static TestClass getTestClassById(int testClassId) {
        List<TestClass> listExams = getTestClass();
        for (int itemCounter = 0; itemCounter < listExams.size(); itemCounter++) {
            if (listExams.get(itemCounter).getId() == testClassId) {
                return listExams.get(itemCounter);
            }
        }
        return null;
    }


    /**
     * Builds the code-to-set map on first use; unknown codes return null.
     */
    public static QuestionSet getQuestionSetDescriptorFromCode(String code) {
        if (questionSetDescriptor == null) { // Load from json files
            loadQuestionSetDescriptorMap();
        }
        return questionSetDescriptor.get(code);
    }

    /**
     * The map is created before reading, so a failure leaves it empty or partly filled but not
     * null, and it is not read again until invalidate(). When two entries share a code, the later
     * one wins.
     */
    private static void loadQuestionSetLearnHTML() {
        if (questionSetLearn == null) {
            questionSetLearn = new HashMap<>();
            try {
                Game game = new Game();
                byte[] valueDecoded = Base64.decode(CryptoHelper.loadFileAsBytesArray(LangManager.getInstance().getContentFilesPath() + "learn.json"), Base64.DEFAULT);
                String json = CryptoHelper.decrRi(
                        valueDecoded,
                        game.getPw().toLowerCase(), // Use lower case!
                        "1963254892172453",
                        "UTF-8"
                );

                QuestionSetLearn[] questSetItemARR = new Gson().fromJson(json, QuestionSetLearn[].class);
                for (QuestionSetLearn itm : questSetItemARR) {
                    questionSetLearn.put(itm.getCode(), itm);
                }
            } catch (Exception e) {
                LogManager.getInstance().logException(e);
            }
        }
    }

    /**
     * Gives null for an unknown code and for every code after a failed load.
     */
    public static QuestionSetLearn getLearnByCode(String questionSetCode) {
        loadQuestionSetLearnHTML();
        if (questionSetLearn==null)
        {
            return null;
        }
        return questionSetLearn.get(questionSetCode);
    }

    /**
     * Returns the first attachment with the id, or null when none matches or no attachment list
     * could be built.
     */
    public static Attachment getAttachementById(int id) {
        List<Attachment> listItems = getAttachmentsReadAsstream();
        if (listItems == null)
        {
            return null;
        }
        for (int itemCounter = 0; itemCounter < listItems.size(); itemCounter++) {
            Attachment atm = listItems.get(itemCounter);
            if (atm.getId() == id) {
                return atm;
            }
        }
        return null;
    }

    /**
     * Fills the descriptor map of question sets, keyed by question set code, from the category descriptor.
     */
    private static void loadQuestionSetDescriptorMap() {
        // The stored QuestionSet objects are the same ones held in the category list, so
        // setCategory also changes that cache. A code that appears in more than one category maps
        // to the last one seen.
        if (questionSetDescriptor == null) {
            questionSetDescriptor = new HashMap<>();
            List<QuestionSetCategory> listKategoria = getQuestionCategoryDescriptor();
            for (int idxKat = 0; idxKat < listKategoria.size(); idxKat++) {
                QuestionSetCategory kategory = listKategoria.get(idxKat);
                for (int idxQsi = 0; idxQsi < kategory.getItems().size(); idxQsi++) {
                    QuestionSet questSet = kategory.getItems().get(idxQsi);
                    questSet.setCategory(kategory.getName()); // Be kell állítani a kategória megnevezését is
                    questionSetDescriptor.put(questSet.getCode(), questSet);
                }
            }
        }
    }
}
