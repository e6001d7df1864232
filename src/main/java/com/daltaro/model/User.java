/*
 * Models a user that is read from and written to JSON, and keeps the password only in encrypted
 * form. setPassword runs the value through AES with a Base64 key taken from the app resources and
 * stores Base64 ciphertext, and getPassword reverses this. Loyalty data only moves forward,
 * because setFanloyalty drops an object that is behind the one already held. Equality follows the
 * id, so two instances with the same id match.
 */
package com.daltaro.model;

import android.util.Base64;

import com.creator.wassabiproductions.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.VictoriousApp;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Model object representing a user
 */
public class User extends Entity
{
    private static final long serialVersionUID = 1908473630175091975L;

    // Encryption/Decryption
    private static final String KEY_TYPE = "AES";
    /**
     * PKCS5 padding rounds the UTF-8 bytes up to the next 16-byte block and always adds at least
     * one byte: a 5-byte password gives 16 bytes of ciphertext, and a 16-byte one gives 32.
     */
    private static final String CIPHER = "AES/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";
    /**
     * Read once when the class loads, so the app resources must be reachable by then. The key is
     * Base64-decoded on every encrypt or decrypt, and its decoded length must fit AES, or each
     * call fails and yields null.
     */
    private static final String DECRYPTION_KEY = VictoriousApp.getAppResources().getString(R.string.decrypt_key);

    // Defaults
    public static final int DEFAULT_MAX_VIDEO_DURATION = 15;

    private String id;
    private String email;
    private String name;
    /**
     * Holds the Base64 ciphertext from setPassword, not the plain text; toString and hasValidEmail
     * see this stored form.
     */
    private String password;
    /**
     * Excluded from JSON in both directions and stored without encryption.
     */
    @JsonIgnore private String newPassword;
    @JsonProperty("profile_image") private String profileImage;
    @JsonProperty("profile_location") private String profileLocation;
    @JsonProperty("profile_tagline") private String profileTagline;
    @JsonProperty("am_following") private boolean following;
    @JsonProperty("number_of_followers") private int followersCount;
    @JsonProperty("recent_sequences") private List<Sequence> recentSequences;
    /**
     * Stays 15 when the JSON lacks the key, since Jackson only overwrites fields it finds.
     */
    @JsonProperty("max_video_duration") private int maxVideoDuration = DEFAULT_MAX_VIDEO_DURATION;
    private Preview preview;
    private boolean isCreator;
    private FanLoyalty fanloyalty;
    private Avatar avatar;

    public User()
    {
    }

    public void setIsCreator(final boolean isCreator)
    {
        this.isCreator = isCreator;
    }

    public boolean isCreator()
    {
        return isCreator;
    }

    /**
     * The first object is always taken, null included. After that, a new object replaces the held
     * one only if its level is higher, or if the level is equal and its progress is at least as
     * high. With level 2 at 40 held, another level 2 at 40 replaces it, but a level 1 at 90 does
     * not. Passing null once a value is held throws NullPointerException from getLevel.
     */
    public void setFanloyalty(final FanLoyalty fanloyalty)
    {
        // Do first assignment OR
        if (this.fanloyalty == null)
        {
            this.fanloyalty = fanloyalty;
        }
        // Update most recent fanloyalty object
        else if (fanloyalty.getLevel() > this.fanloyalty.getLevel() ||
                (fanloyalty.getLevel() == this.fanloyalty.getLevel() && fanloyalty.getProgress() >= this.fanloyalty.getProgress()))
        {
            this.fanloyalty = fanloyalty;
        }
    }

    public FanLoyalty getFanloyalty()
    {
        return fanloyalty;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Decrypts on every call and returns null when nothing was stored or when decryption fails.
     */
    public String getPassword()
    {
        return decrypt(password);
    }

    /**
     * Values that StringUtils.isEmpty accepts are stored as null; if encryption throws, the error
     * is logged and null is stored as well.
     */
    public void setPassword(String password)
    {
        this.password = encrypt(password);
    }

    public String getNewPassword()
    {
        return newPassword;
    }

    public void setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
    }

    public String getProfileImage()
    {
        return profileImage;
    }

    public void setProfileImage(String profileImage)
    {
        this.profileImage = profileImage;
    }

    public String getProfileLocation()
    {
        return profileLocation;
    }

    public void setProfileLocation(String profileLocation)
    {
        this.profileLocation = profileLocation;
    }

    public String getProfileTagline()
    {
        return profileTagline;
    }

    public void setProfileTagline(String profileTagline)
    {
        this.profileTagline = profileTagline;
    }

    public boolean isFollowing()
    {
        return following;
    }

    public void setFollowing(boolean following)
    {
        this.following = following;
    }

    public int getFollowersCount()
    {
        return followersCount;
    }

    public void setFollowersCount(int followersCount)
    {
        this.followersCount = followersCount;
    }

    public List<Sequence> getRecentSequences()
    {
        return recentSequences;
    }

    public int getMaxVideoDuration()
    {
        return maxVideoDuration;
    }

    public void setMaxVideoDuration(int maxVideoDuration)
    {
        this.maxVideoDuration = maxVideoDuration;
    }

    public Preview getPreview()
    {
        return preview;
    }

    public void setPreview(Preview preview)
    {
        this.preview = preview;
    }

    public Avatar getAvatar()
    {
        return avatar;
    }

    @Override
    public String toString()
    {
        return "User{"
                + "id='" + id + '\''
                + ", email='" + email + '\''
                + ", name='" + name + '\''
                + ", password='" + password + '\''
                + ", newPassword='" + newPassword + '\''
                + ", profileImage='" + profileImage + '\''
                + ", profileLocation='" + profileLocation + '\''
                + ", profileTagline='" + profileTagline + '\''
                + ", following=" + following
                + ", followersCount=" + followersCount
                + ", recentSequences=" + recentSequences
                + ", maxVideoDuration=" + maxVideoDuration
                + ", preview=" + preview
                + ", isCreator=" + isCreator
                + ", fanloyalty=" + fanloyalty
                + ", avatar=" + avatar
                + '}';
    }

    /**
     * Two users are equal only when both carry the same non-null id; a user with a null id equals
     * nothing but itself.
     */
    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;

        if (this == o)
        {
            result = true;
        }
        else if (o != null && o instanceof User)
        {
            User user = (User) o;
            result = id != null && id.equals(user.id);
        }

        return result;
    }

    /**
     * Uses the id's hash when StringUtils.isEmpty(id) is false, and otherwise falls back to
     * Entity's hashCode.
     */
    @Override
    public int hashCode()
    {
        return StringUtils.isEmpty(id) ? super.hashCode() : id.hashCode();
    }

    /**
     * True only when the email and the stored ciphertext are both non-empty; the password is
     * checked in encrypted form and is never decrypted here.
     */
    public boolean hasValidEmail()
    {
        return (email != null && !email.isEmpty()) && (password != null && !password.isEmpty());
    }

    // ENCRYPTION/DECRYPTION

    private static String encrypt(String value)
    {
        // Empty input becomes null here, while decrypt passes empty input back unchanged, so the
        // stored field holds only null or ciphertext.
        return StringUtils.isEmpty(value) ? null : encryptAES(value);
    }

    private static String decrypt(String value)
    {
        return !StringUtils.isEmpty(value) ? decryptAES(value) : value;
    }

    /**
     * Builds a new Cipher on each call, so calls share no cipher state; checked crypto failures
     * are logged and become a null result instead of an exception.
     */
    private static String encryptAES(String plainText)
    {
        byte[] keyBytes = Base64.decode(DECRYPTION_KEY, Base64.DEFAULT);
        String result = null;

        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, KEY_TYPE));
            byte[] plainTextBytes = plainText.getBytes(CHARSET);
            byte[] cipherBytes = cipher.doFinal(plainTextBytes);
            result = Base64.encodeToString(cipherBytes, Base64.DEFAULT);
        }
        catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e)
        {
            StringUtils.logException(e);
        }

        return result;
    }

    /**
     * Mirrors encryptAES: it Base64-decodes the text, decrypts it, and reads the bytes as UTF-8. A
     * wrong key or damaged text surfaces as a padding or block-size error, which is logged and
     * gives null.
     */
    private static String decryptAES(String cipherText)
    {
        byte[] keyBytes = Base64.decode(DECRYPTION_KEY, Base64.DEFAULT);
        String result = null;

        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, KEY_TYPE));
            byte[] cipherTextBytes = Base64.decode(cipherText.getBytes(CHARSET), Base64.DEFAULT);
            byte[] plainTextBytes = cipher.doFinal(cipherTextBytes);
            result = new String(plainTextBytes, CHARSET);
        }
        catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e)
        {
            StringUtils.logException(e);
        }

        return result;
    }
}
