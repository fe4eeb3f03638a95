/*
 * Reads and writes user lists kept as text files in a "users" folder under the audio folder
 * manager's files directory, one file per publish date named by UserListWriter. The folder manager
 * is looked up through the application's settings loader on every call rather than cached. Loading
 * runs the file text through UserListParser into a UserList; adding a user reloads that date's
 * file, appends the user and rewrites the whole list. The user id is only held in memory and is
 * never written to a file here.
 */
package org.renvaren.app.android.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.renvaren.app.android.common.files.FileUtils;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.users.User;
import org.renvaren.app.lib.common.users.UserList;
import org.renvaren.app.lib.common.users.UserListParser;
import org.renvaren.app.lib.common.users.UserListWriter;

public class UserStore
{
    private Context context;
    private AppConfig userSource;
    private String userId;

    public UserStore(Context context, AppConfig userSource)
    {
        // The application context is kept because getSettingsLoader casts it to BaseApplication.
        this.context = context.getApplicationContext();
        this.userSource = userSource;
        this.userId = "";
    }

    /**
     * Reads the file as text and hands it to the parser, which fills the caller's list, so several
     * files can accumulate into one list. A null read adds nothing; an IOException is logged and
     * swallowed, keeping whatever was parsed before it.
     */
    private void parseUsersInto(UserList users, String filePath)
    {
        StringBuilder textData = AudioFolderManager.readTextWithNewlines(filePath);
        if (textData != null)
        {
            InputStream inputStream;
            try
            {
                inputStream = new ByteArrayInputStream(textData.toString().getBytes("UTF-8"));

                try
                {
                    // Load the users from the file
                    UserListParser parser = new UserListParser();
                    parser.setUserList(users);
                    parser.setInputStream(inputStream);
                    parser.parse();
                }
                finally
                {
                    inputStream.close();
                }
            }
            catch (IOException ex)
            {
                Log.e("Users", ex.getMessage());
            }
        }
    }

    private String getUserFilePath(Date publishDate)
    {
        String fileName = UserListWriter.getFileName(publishDate);
        String folderPath = getUsersDirectory();
        return FileUtils.joinPath(folderPath, fileName);
    }

    private String getUsersDirectory()
    {
        AudioFolderManager fileStore = getFileStore();
        return FileUtils.joinPath(fileStore.getFilesDirPath(), "users");
    }

    private List<String> listUserFiles()
    {
        return FileUtils.listFiles(getUsersDirectory());
    }

    /**
     * Throws ClassCastException if the application object is not a BaseApplication.
     */
    private SettingsLoader getSettingsLoader()
    {
        return ((BaseApplication)context).getSettingsLoader();
    }

    private AudioFolderManager getFileStore()
    {
        return getSettingsLoader().getAudioFolders();
    }

    /**
     * Merges every file in the users folder into one list; a null or empty listing gives an empty
     * list, never null.
     */
    public UserList loadAllUsers()
    {
        List<String> userFiles = listUserFiles();
        String folderPath = getUsersDirectory();

        UserList users = new UserList();

        if (userFiles != null && !userFiles.isEmpty())
        {
            for (String fileName : userFiles)
                parseUsersInto(users, FileUtils.joinPath(folderPath, fileName));
        }

        return users;
    }

    /**
     * Returns null, not an empty list, when no file exists for that date; addUser relies on this
     * to start a fresh list.
     */
    public UserList loadUsers(Date publishDate)
    {
        String filePath = getUserFilePath(publishDate);

        if (FileUtils.fileExists(filePath))
        {
            UserList users = new UserList();
            parseUsersInto(users, filePath);
            return users;
        }
        else
        {
            return null;
        }
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void addUser(User user, Date publishDate)
    {
        UserList users = loadUsers(publishDate);
        if (users == null)
            users = new UserList();

        users.add(user);
        saveUsers(users, publishDate);
    }

    /**
     * Serializes the whole list and replaces that date's file: any existing file is deleted before
     * writeFile is called.
     */
    public void saveUsers(UserList users, Date publishDate)
    {
        String filePath = getUserFilePath(publishDate);
        String userXml = new UserListWriter().write(users, publishDate);
        FileUtils.deleteFile(FileUtils.toFile(filePath));
        getFileStore().writeFile(filePath, userXml);
    }

    public String getUserId()
    {
        return this.userId;
    }
}
