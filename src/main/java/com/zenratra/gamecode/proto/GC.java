package com.zenratra.gamecode.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class GC {
  private GC() {
  }

  public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
  }

  public interface GameCodeOrBuilder extends
      MessageLiteOrBuilder {

    String getCdkey();
    ByteString
        getCdkeyBytes();

    String getContent();
    ByteString
        getContentBytes();

    long getStime();

    long getEtime();

    int getType();

    int getEcode();
  }
  public  static final class GameCode extends
      GeneratedMessageLite<
          GameCode, GameCode.Builder> implements
      GameCodeOrBuilder {
    private GameCode() {
      cdkey_ = "";
      content_ = "";
    }
    public static final int CDKEY_FIELD_NUMBER = 1;
    private String cdkey_;
    @Override
    public String getCdkey() {
      return cdkey_;
    }
    @Override
    public ByteString
        getCdkeyBytes() {
      return ByteString.copyFromUtf8(cdkey_);
    }
    private void setCdkey(
        String value) {
      value.getClass();
  
      cdkey_ = value;
    }
    private void clearCdkey() {

      cdkey_ = getDefaultInstance().getCdkey();
    }
    private void setCdkeyBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      cdkey_ = value.toStringUtf8();

    }

    public static final int CONTENT_FIELD_NUMBER = 2;
    private String content_;
    @Override
    public String getContent() {
      return content_;
    }
    @Override
    public ByteString
        getContentBytes() {
      return ByteString.copyFromUtf8(content_);
    }
    private void setContent(
        String value) {
      value.getClass();
  
      content_ = value;
    }
    private void clearContent() {

      content_ = getDefaultInstance().getContent();
    }
    private void setContentBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      content_ = value.toStringUtf8();

    }

    public static final int STIME_FIELD_NUMBER = 3;
    private long stime_;
    @Override
    public long getStime() {
      return stime_;
    }
    private void setStime(long value) {
      
      stime_ = value;
    }
    private void clearStime() {

      stime_ = 0L;
    }

    public static final int ETIME_FIELD_NUMBER = 4;
    private long etime_;
    @Override
    public long getEtime() {
      return etime_;
    }
    private void setEtime(long value) {
      
      etime_ = value;
    }
    private void clearEtime() {

      etime_ = 0L;
    }

    public static final int TYPE_FIELD_NUMBER = 5;
    private int type_;
    @Override
    public int getType() {
      return type_;
    }
    private void setType(int value) {
      
      type_ = value;
    }
    private void clearType() {

      type_ = 0;
    }

    public static final int ECODE_FIELD_NUMBER = 6;
    private int ecode_;
    @Override
    public int getEcode() {
      return ecode_;
    }
    private void setEcode(int value) {
      
      ecode_ = value;
    }
    private void clearEcode() {

      ecode_ = 0;
    }

    public static GameCode parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GameCode parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GameCode parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GameCode parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GameCode parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GameCode parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GameCode parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GameCode parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GameCode parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GameCode parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GameCode parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GameCode parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GameCode prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GameCode, Builder> implements
        GameCodeOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public String getCdkey() {
        return instance.getCdkey();
      }
      @Override
      public ByteString
          getCdkeyBytes() {
        return instance.getCdkeyBytes();
      }
      public Builder setCdkey(
          String value) {
        copyOnWrite();
        instance.setCdkey(value);
        return this;
      }
      public Builder clearCdkey() {
        copyOnWrite();
        instance.clearCdkey();
        return this;
      }
      public Builder setCdkeyBytes(
          ByteString value) {
        copyOnWrite();
        instance.setCdkeyBytes(value);
        return this;
      }

      @Override
      public String getContent() {
        return instance.getContent();
      }
      @Override
      public ByteString
          getContentBytes() {
        return instance.getContentBytes();
      }
      public Builder setContent(
          String value) {
        copyOnWrite();
        instance.setContent(value);
        return this;
      }
      public Builder clearContent() {
        copyOnWrite();
        instance.clearContent();
        return this;
      }
      public Builder setContentBytes(
          ByteString value) {
        copyOnWrite();
        instance.setContentBytes(value);
        return this;
      }

      @Override
      public long getStime() {
        return instance.getStime();
      }
      public Builder setStime(long value) {
        copyOnWrite();
        instance.setStime(value);
        return this;
      }
      public Builder clearStime() {
        copyOnWrite();
        instance.clearStime();
        return this;
      }

      @Override
      public long getEtime() {
        return instance.getEtime();
      }
      public Builder setEtime(long value) {
        copyOnWrite();
        instance.setEtime(value);
        return this;
      }
      public Builder clearEtime() {
        copyOnWrite();
        instance.clearEtime();
        return this;
      }

      @Override
      public int getType() {
        return instance.getType();
      }
      public Builder setType(int value) {
        copyOnWrite();
        instance.setType(value);
        return this;
      }
      public Builder clearType() {
        copyOnWrite();
        instance.clearType();
        return this;
      }

      @Override
      public int getEcode() {
        return instance.getEcode();
      }
      public Builder setEcode(int value) {
        copyOnWrite();
        instance.setEcode(value);
        return this;
      }
      public Builder clearEcode() {
        copyOnWrite();
        instance.clearEcode();
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GameCode();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "cdkey_",
              "content_",
              "stime_",
              "etime_",
              "type_",
              "ecode_",
            };
            String info =
                "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002" +
                "\u0208\u0003\u0003\u0004\u0003\u0005\u000b\u0006\u000b";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<GameCode> parser = PARSER;
          if (parser == null) {
            synchronized (GameCode.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<GameCode>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final GameCode DEFAULT_INSTANCE;
    static {
      GameCode defaultInstance = new GameCode();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
          GameCode.class, defaultInstance);
    }

    public static GameCode getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GameCode> PARSER;

    public static com.google.protobuf.Parser<GameCode> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface GCListRequestOrBuilder extends
      MessageLiteOrBuilder {

    String getBundleId();
    ByteString
        getBundleIdBytes();

    int getPlatform();

    int getType();

    List<String>
        getCdkeysList();
    int getCdkeysCount();
    String getCdkeys(int index);
    ByteString
        getCdkeysBytes(int index);

    String getUserId();
    ByteString
        getUserIdBytes();

    String getCondition();
    ByteString
        getConditionBytes();
  }
  public  static final class GCListRequest extends
      GeneratedMessageLite<
          GCListRequest, GCListRequest.Builder> implements
      GCListRequestOrBuilder {
    private GCListRequest() {
      bundleId_ = "";
      cdkeys_ = emptyProtobufList();
      userId_ = "";
      condition_ = "";
    }
    public static final int BUNDLE_ID_FIELD_NUMBER = 1;
    private String bundleId_;
    @Override
    public String getBundleId() {
      return bundleId_;
    }
    @Override
    public ByteString
        getBundleIdBytes() {
      return ByteString.copyFromUtf8(bundleId_);
    }
    private void setBundleId(
        String value) {
      value.getClass();
  
      bundleId_ = value;
    }
    private void clearBundleId() {

      bundleId_ = getDefaultInstance().getBundleId();
    }
    private void setBundleIdBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      bundleId_ = value.toStringUtf8();

    }

    public static final int PLATFORM_FIELD_NUMBER = 2;
    private int platform_;
    @Override
    public int getPlatform() {
      return platform_;
    }
    private void setPlatform(int value) {
      
      platform_ = value;
    }
    private void clearPlatform() {

      platform_ = 0;
    }

    public static final int TYPE_FIELD_NUMBER = 3;
    private int type_;
    @Override
    public int getType() {
      return type_;
    }
    private void setType(int value) {
      
      type_ = value;
    }
    private void clearType() {

      type_ = 0;
    }

    public static final int CDKEYS_FIELD_NUMBER = 4;
    private Internal.ProtobufList<String> cdkeys_;
    @Override
    public List<String>
        getCdkeysList() {
      return cdkeys_;
    }
    @Override
    public int getCdkeysCount() {
      return cdkeys_.size();
    }
    @Override
    public String getCdkeys(int index) {
      return cdkeys_.get(index);
    }
    @Override
    public ByteString
        getCdkeysBytes(int index) {
      return ByteString.copyFromUtf8(cdkeys_.get(index));
    }
    private void ensureCdkeysIsMutable() {
      Internal.ProtobufList<String> tmp = cdkeys_;
      if (!tmp.isModifiable()) {
        cdkeys_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    private void setCdkeys(
        int index, String value) {
      value.getClass();
  
      ensureCdkeysIsMutable();
      cdkeys_.set(index, value);
    }
    private void addCdkeys(
        String value) {
      value.getClass();
  
      ensureCdkeysIsMutable();
      cdkeys_.add(value);
    }
    private void addAllCdkeys(
        Iterable<String> values) {
      ensureCdkeysIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, cdkeys_);
    }
    private void clearCdkeys() {
      cdkeys_ = emptyProtobufList();
    }
    private void addCdkeysBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      ensureCdkeysIsMutable();
      cdkeys_.add(value.toStringUtf8());
    }

    public static final int USER_ID_FIELD_NUMBER = 5;
    private String userId_;
    @Override
    public String getUserId() {
      return userId_;
    }
    @Override
    public ByteString
        getUserIdBytes() {
      return ByteString.copyFromUtf8(userId_);
    }
    private void setUserId(
        String value) {
      value.getClass();
  
      userId_ = value;
    }
    private void clearUserId() {

      userId_ = getDefaultInstance().getUserId();
    }
    private void setUserIdBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      userId_ = value.toStringUtf8();

    }

    public static final int CONDITION_FIELD_NUMBER = 6;
    private String condition_;
    @Override
    public String getCondition() {
      return condition_;
    }
    @Override
    public ByteString
        getConditionBytes() {
      return ByteString.copyFromUtf8(condition_);
    }
    private void setCondition(
        String value) {
      value.getClass();
  
      condition_ = value;
    }
    private void clearCondition() {

      condition_ = getDefaultInstance().getCondition();
    }
    private void setConditionBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      condition_ = value.toStringUtf8();

    }

    public static GCListRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCListRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCListRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCListRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCListRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCListRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCListRequest parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GCListRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GCListRequest parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GCListRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GCListRequest parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GCListRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GCListRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GCListRequest, Builder> implements
        GCListRequestOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public String getBundleId() {
        return instance.getBundleId();
      }
      @Override
      public ByteString
          getBundleIdBytes() {
        return instance.getBundleIdBytes();
      }
      public Builder setBundleId(
          String value) {
        copyOnWrite();
        instance.setBundleId(value);
        return this;
      }
      public Builder clearBundleId() {
        copyOnWrite();
        instance.clearBundleId();
        return this;
      }
      public Builder setBundleIdBytes(
          ByteString value) {
        copyOnWrite();
        instance.setBundleIdBytes(value);
        return this;
      }

      @Override
      public int getPlatform() {
        return instance.getPlatform();
      }
      public Builder setPlatform(int value) {
        copyOnWrite();
        instance.setPlatform(value);
        return this;
      }
      public Builder clearPlatform() {
        copyOnWrite();
        instance.clearPlatform();
        return this;
      }

      @Override
      public int getType() {
        return instance.getType();
      }
      public Builder setType(int value) {
        copyOnWrite();
        instance.setType(value);
        return this;
      }
      public Builder clearType() {
        copyOnWrite();
        instance.clearType();
        return this;
      }

      @Override
      public List<String>
          getCdkeysList() {
        return Collections.unmodifiableList(
            instance.getCdkeysList());
      }
      @Override
      public int getCdkeysCount() {
        return instance.getCdkeysCount();
      }
      @Override
      public String getCdkeys(int index) {
        return instance.getCdkeys(index);
      }
      @Override
      public ByteString
          getCdkeysBytes(int index) {
        return instance.getCdkeysBytes(index);
      }
      public Builder setCdkeys(
          int index, String value) {
        copyOnWrite();
        instance.setCdkeys(index, value);
        return this;
      }
      public Builder addCdkeys(
          String value) {
        copyOnWrite();
        instance.addCdkeys(value);
        return this;
      }
      public Builder addAllCdkeys(
          Iterable<String> values) {
        copyOnWrite();
        instance.addAllCdkeys(values);
        return this;
      }
      public Builder clearCdkeys() {
        copyOnWrite();
        instance.clearCdkeys();
        return this;
      }
      public Builder addCdkeysBytes(
          ByteString value) {
        copyOnWrite();
        instance.addCdkeysBytes(value);
        return this;
      }

      @Override
      public String getUserId() {
        return instance.getUserId();
      }
      @Override
      public ByteString
          getUserIdBytes() {
        return instance.getUserIdBytes();
      }
      public Builder setUserId(
          String value) {
        copyOnWrite();
        instance.setUserId(value);
        return this;
      }
      public Builder clearUserId() {
        copyOnWrite();
        instance.clearUserId();
        return this;
      }
      public Builder setUserIdBytes(
          ByteString value) {
        copyOnWrite();
        instance.setUserIdBytes(value);
        return this;
      }

      @Override
      public String getCondition() {
        return instance.getCondition();
      }
      @Override
      public ByteString
          getConditionBytes() {
        return instance.getConditionBytes();
      }
      public Builder setCondition(
          String value) {
        copyOnWrite();
        instance.setCondition(value);
        return this;
      }
      public Builder clearCondition() {
        copyOnWrite();
        instance.clearCondition();
        return this;
      }
      public Builder setConditionBytes(
          ByteString value) {
        copyOnWrite();
        instance.setConditionBytes(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GCListRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "bundleId_",
              "platform_",
              "type_",
              "cdkeys_",
              "userId_",
              "condition_",
            };
            String info =
                "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0001\u0000\u0001\u0208\u0002" +
                "\u000b\u0003\u000b\u0004\u021a\u0005\u0208\u0006\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<GCListRequest> parser = PARSER;
          if (parser == null) {
            synchronized (GCListRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<GCListRequest>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final GCListRequest DEFAULT_INSTANCE;
    static {
      GCListRequest defaultInstance = new GCListRequest();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
          GCListRequest.class, defaultInstance);
    }

    public static GCListRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GCListRequest> PARSER;

    public static com.google.protobuf.Parser<GCListRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface GCListResponseOrBuilder extends
      MessageLiteOrBuilder {

    int getType();

    List<GameCode>
        getGameCodesList();
    GameCode getGameCodes(int index);
    int getGameCodesCount();
  }
  public  static final class GCListResponse extends
      GeneratedMessageLite<
          GCListResponse, GCListResponse.Builder> implements
      GCListResponseOrBuilder {
    private GCListResponse() {
      gameCodes_ = emptyProtobufList();
    }
    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;
    @Override
    public int getType() {
      return type_;
    }
    private void setType(int value) {
      
      type_ = value;
    }
    private void clearType() {

      type_ = 0;
    }

    public static final int GAMECODES_FIELD_NUMBER = 2;
    private Internal.ProtobufList<GameCode> gameCodes_;
    @Override
    public List<GameCode> getGameCodesList() {
      return gameCodes_;
    }
    public List<? extends GameCodeOrBuilder>
        getGameCodesOrBuilderList() {
      return gameCodes_;
    }
    @Override
    public int getGameCodesCount() {
      return gameCodes_.size();
    }
    @Override
    public GameCode getGameCodes(int index) {
      return gameCodes_.get(index);
    }
    public GameCodeOrBuilder getGameCodesOrBuilder(
        int index) {
      return gameCodes_.get(index);
    }
    private void ensureGameCodesIsMutable() {
      Internal.ProtobufList<GameCode> tmp = gameCodes_;
      if (!tmp.isModifiable()) {
        gameCodes_ =
            GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    private void setGameCodes(
        int index, GameCode value) {
      value.getClass();
  ensureGameCodesIsMutable();
      gameCodes_.set(index, value);
    }
    private void setGameCodes(
        int index, GameCode.Builder builderForValue) {
      ensureGameCodesIsMutable();
      gameCodes_.set(index, builderForValue.build());
    }
    private void addGameCodes(GameCode value) {
      value.getClass();
  ensureGameCodesIsMutable();
      gameCodes_.add(value);
    }
    private void addGameCodes(
        int index, GameCode value) {
      value.getClass();
  ensureGameCodesIsMutable();
      gameCodes_.add(index, value);
    }
    private void addGameCodes(
        GameCode.Builder builderForValue) {
      ensureGameCodesIsMutable();
      gameCodes_.add(builderForValue.build());
    }
    private void addGameCodes(
        int index, GameCode.Builder builderForValue) {
      ensureGameCodesIsMutable();
      gameCodes_.add(index, builderForValue.build());
    }
    private void addAllGameCodes(
        Iterable<? extends GameCode> values) {
      ensureGameCodesIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, gameCodes_);
    }
    private void clearGameCodes() {
      gameCodes_ = emptyProtobufList();
    }
    private void removeGameCodes(int index) {
      ensureGameCodesIsMutable();
      gameCodes_.remove(index);
    }

    public static GCListResponse parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCListResponse parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCListResponse parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCListResponse parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCListResponse parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCListResponse parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCListResponse parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GCListResponse parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GCListResponse parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GCListResponse parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GCListResponse parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GCListResponse parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GCListResponse prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GCListResponse, Builder> implements
        GCListResponseOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public int getType() {
        return instance.getType();
      }
      public Builder setType(int value) {
        copyOnWrite();
        instance.setType(value);
        return this;
      }
      public Builder clearType() {
        copyOnWrite();
        instance.clearType();
        return this;
      }

      @Override
      public List<GameCode> getGameCodesList() {
        return Collections.unmodifiableList(
            instance.getGameCodesList());
      }
      @Override
      public int getGameCodesCount() {
        return instance.getGameCodesCount();
      }
      @Override
      public GameCode getGameCodes(int index) {
        return instance.getGameCodes(index);
      }
      public Builder setGameCodes(
          int index, GameCode value) {
        copyOnWrite();
        instance.setGameCodes(index, value);
        return this;
      }
      public Builder setGameCodes(
          int index, GameCode.Builder builderForValue) {
        copyOnWrite();
        instance.setGameCodes(index,
            builderForValue);
        return this;
      }
      public Builder addGameCodes(GameCode value) {
        copyOnWrite();
        instance.addGameCodes(value);
        return this;
      }
      public Builder addGameCodes(
          int index, GameCode value) {
        copyOnWrite();
        instance.addGameCodes(index, value);
        return this;
      }
      public Builder addGameCodes(
          GameCode.Builder builderForValue) {
        copyOnWrite();
        instance.addGameCodes(builderForValue);
        return this;
      }
      public Builder addGameCodes(
          int index, GameCode.Builder builderForValue) {
        copyOnWrite();
        instance.addGameCodes(index,
            builderForValue);
        return this;
      }
      public Builder addAllGameCodes(
          Iterable<? extends GameCode> values) {
        copyOnWrite();
        instance.addAllGameCodes(values);
        return this;
      }
      public Builder clearGameCodes() {
        copyOnWrite();
        instance.clearGameCodes();
        return this;
      }
      public Builder removeGameCodes(int index) {
        copyOnWrite();
        instance.removeGameCodes(index);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GCListResponse();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
              "type_",
              "gameCodes_",
              GameCode.class,
            };
            String info =
                "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u000b\u0002" +
                "\u001b";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<GCListResponse> parser = PARSER;
          if (parser == null) {
            synchronized (GCListResponse.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<GCListResponse>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final GCListResponse DEFAULT_INSTANCE;
    static {
      GCListResponse defaultInstance = new GCListResponse();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
          GCListResponse.class, defaultInstance);
    }

    public static GCListResponse getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GCListResponse> PARSER;

    public static com.google.protobuf.Parser<GCListResponse> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


  public interface GCActivateRequestOrBuilder extends
      MessageLiteOrBuilder {

    String getBundleId();
    ByteString
        getBundleIdBytes();

    int getPlatform();

    int getType();

    String getCdkey();
    ByteString
        getCdkeyBytes();

    String getUserId();
    ByteString
        getUserIdBytes();

    String getCondition();
    ByteString
        getConditionBytes();
  }
  public  static final class GCActivateRequest extends
      GeneratedMessageLite<
          GCActivateRequest, GCActivateRequest.Builder> implements
      GCActivateRequestOrBuilder {
    private GCActivateRequest() {
      bundleId_ = "";
      cdkey_ = "";
      userId_ = "";
      condition_ = "";
    }
    public static final int BUNDLE_ID_FIELD_NUMBER = 1;
    private String bundleId_;
    @Override
    public String getBundleId() {
      return bundleId_;
    }
    @Override
    public ByteString
        getBundleIdBytes() {
      return ByteString.copyFromUtf8(bundleId_);
    }
    private void setBundleId(
        String value) {
      value.getClass();
  
      bundleId_ = value;
    }
    private void clearBundleId() {

      bundleId_ = getDefaultInstance().getBundleId();
    }
    private void setBundleIdBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      bundleId_ = value.toStringUtf8();

    }

    public static final int PLATFORM_FIELD_NUMBER = 2;
    private int platform_;
    @Override
    public int getPlatform() {
      return platform_;
    }
    private void setPlatform(int value) {
      
      platform_ = value;
    }
    private void clearPlatform() {

      platform_ = 0;
    }

    public static final int TYPE_FIELD_NUMBER = 3;
    private int type_;
    @Override
    public int getType() {
      return type_;
    }
    private void setType(int value) {

      type_ = value;
    }
    private void clearType() {
      type_ = 0;
    }

    public static final int CDKEY_FIELD_NUMBER = 4;
    private String cdkey_;
    @Override
    public String getCdkey() {
      return cdkey_;
    }
    @Override
    public ByteString
        getCdkeyBytes() {
      return ByteString.copyFromUtf8(cdkey_);
    }
    private void setCdkey(
        String value) {
      value.getClass();

      cdkey_ = value;
    }
    private void clearCdkey() {

      cdkey_ = getDefaultInstance().getCdkey();
    }
    private void setCdkeyBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      cdkey_ = value.toStringUtf8();

    }

    public static final int USER_ID_FIELD_NUMBER = 5;
    private String userId_;
    @Override
    public String getUserId() {
      return userId_;
    }
    @Override
    public ByteString
        getUserIdBytes() {
      return ByteString.copyFromUtf8(userId_);
    }
    private void setUserId(
        String value) {
      value.getClass();

      userId_ = value;
    }
    private void clearUserId() {

      userId_ = getDefaultInstance().getUserId();
    }
    private void setUserIdBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      userId_ = value.toStringUtf8();

    }

    public static final int CONDITION_FIELD_NUMBER = 6;
    private String condition_;
    @Override
    public String getCondition() {
      return condition_;
    }
    @Override
    public ByteString
        getConditionBytes() {
      return ByteString.copyFromUtf8(condition_);
    }
    private void setCondition(
        String value) {
      value.getClass();

      condition_ = value;
    }
    private void clearCondition() {

      condition_ = getDefaultInstance().getCondition();
    }
    private void setConditionBytes(
        ByteString value) {
      checkByteStringIsUtf8(value);
      condition_ = value.toStringUtf8();

    }

    public static GCActivateRequest parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCActivateRequest parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCActivateRequest parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCActivateRequest parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCActivateRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GCActivateRequest parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GCActivateRequest parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GCActivateRequest parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GCActivateRequest parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GCActivateRequest parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GCActivateRequest parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GCActivateRequest parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GCActivateRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
            GCActivateRequest, Builder> implements
        GCActivateRequestOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public String getBundleId() {
        return instance.getBundleId();
      }
      @Override
      public ByteString
          getBundleIdBytes() {
        return instance.getBundleIdBytes();
      }
      public Builder setBundleId(
          String value) {
        copyOnWrite();
        instance.setBundleId(value);
        return this;
      }
      public Builder clearBundleId() {
        copyOnWrite();
        instance.clearBundleId();
        return this;
      }
      public Builder setBundleIdBytes(
          ByteString value) {
        copyOnWrite();
        instance.setBundleIdBytes(value);
        return this;
      }

      @Override
      public int getPlatform() {
        return instance.getPlatform();
      }
      public Builder setPlatform(int value) {
        copyOnWrite();
        instance.setPlatform(value);
        return this;
      }
      public Builder clearPlatform() {
        copyOnWrite();
        instance.clearPlatform();
        return this;
      }

      @Override
      public int getType() {
        return instance.getType();
      }
      public Builder setType(int value) {
        copyOnWrite();
        instance.setType(value);
        return this;
      }
      public Builder clearType() {
        copyOnWrite();
        instance.clearType();
        return this;
      }

      @Override
      public String getCdkey() {
        return instance.getCdkey();
      }
      @Override
      public ByteString
          getCdkeyBytes() {
        return instance.getCdkeyBytes();
      }
      public Builder setCdkey(
          String value) {
        copyOnWrite();
        instance.setCdkey(value);
        return this;
      }
      public Builder clearCdkey() {
        copyOnWrite();
        instance.clearCdkey();
        return this;
      }
      public Builder setCdkeyBytes(
          ByteString value) {
        copyOnWrite();
        instance.setCdkeyBytes(value);
        return this;
      }

      @Override
      public String getUserId() {
        return instance.getUserId();
      }
      @Override
      public ByteString
          getUserIdBytes() {
        return instance.getUserIdBytes();
      }
      public Builder setUserId(
          String value) {
        copyOnWrite();
        instance.setUserId(value);
        return this;
      }
      public Builder clearUserId() {
        copyOnWrite();
        instance.clearUserId();
        return this;
      }
      public Builder setUserIdBytes(
          ByteString value) {
        copyOnWrite();
        instance.setUserIdBytes(value);
        return this;
      }

      @Override
      public String getCondition() {
        return instance.getCondition();
      }
      @Override
      public ByteString
          getConditionBytes() {
        return instance.getConditionBytes();
      }
      public Builder setCondition(
          String value) {
        copyOnWrite();
        instance.setCondition(value);
        return this;
      }
      public Builder clearCondition() {
        copyOnWrite();
        instance.clearCondition();
        return this;
      }
      public Builder setConditionBytes(
          ByteString value) {
        copyOnWrite();
        instance.setConditionBytes(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GCActivateRequest();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
              "bundleId_",
              "platform_",
              "type_",
              "cdkey_",
              "userId_",
              "condition_",
          };
          String info =
              "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002" +
                  "\u000b\u0003\u000b\u0004\u0208\u0005\u0208\u0006\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<GCActivateRequest> parser = PARSER;
          if (parser == null) {
            synchronized (GCActivateRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<GCActivateRequest>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final GCActivateRequest DEFAULT_INSTANCE;
    static {
      GCActivateRequest defaultInstance = new GCActivateRequest();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
          GCActivateRequest.class, defaultInstance);
    }

    public static GCActivateRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<GCActivateRequest> PARSER;

    public static com.google.protobuf.Parser<GCActivateRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
