/*
 * Static helpers that move data between the Lua stack and Java through JNLua. They turn a table
 * into nested HashMaps or into org.json objects and arrays, create named metatables held in the
 * registry, and keep Lua values alive as integer registry references. The table readers first turn
 * a relative index into an absolute one, because pushing nil and iterating with next shifts
 * negative indices. On a normal return each reader pops everything it pushed.
 */
package com.fenlaro.extend;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RCLuaStateUtils {

  /**
   * Same values as the C Lua constants; deleteRef and pushRef treat any reference of zero or below
   * as no value.
   */
  public static final int LUA_NOREF = -2;
  public static final int LUA_REFNIL = -1;
  private static final int REF_TABLE = LuaState.REGISTRYINDEX;

  /**
   * Either way the metatable is left on top of the stack; the method returns 1 only when it
   * created that metatable.
   */
  public static int luaL_newmetatable (LuaState L, String tname) {
    int ret = 0;
    L.getField(REF_TABLE, tname);
    if (!L.isNil(-1))  /* name already in use? */
      ret = 0;  /* leave previous value on top, but return 0 */
    else {  /* not registered, so create a new one */
      L.pop(1);
      /* create metatable */
      L.newTable();
      // The copy keeps one metatable on the stack after setField pops the other.
      L.pushValue(-1);  /* push metatable */
      L.setField(REF_TABLE, tname);  /* registry[tname] = metatable */
      ret = 1;
    }
    return ret;
  }

  /**
   * Turns a negative index into its position from the bottom, e.g. with 5 values on the stack, -1
   * becomes 5; zero and positive indices are returned unchanged.
   */
  public static int absIndex (LuaState L, int i) {
    int ret = i;
    if (i < 0)
      ret = L.getTop() + i + 1;
    return ret;
  }

  /**
   * Example: {a = 1, b = {true}} becomes {"a"=1.0, "b"={"1.0"=true}}. Values that are not
   * booleans, numbers, strings or tables are skipped, and a non-table gives an empty map.
   */
  public static HashMap<String, Object> parseTable(LuaState lua, int index) {
    int idx = absIndex(lua, index);
    HashMap<String, Object> parameterMap = new HashMap<String, Object>();
    if (lua.isTable(idx)) {
      lua.pushNil();
      // next pops the previous key and pushes the next key and its value; the pop at the end of
      // the loop removes only the value, so the key stays for the next call.
      while (lua.next(idx)) {
        String key = null;
        // Numeric keys pass isString too, and toString would turn the key itself into a string,
        // which lua.next then cannot find; so only string keys are read with toString.
        if (lua.type(-2) == LuaType.STRING){
          key = lua.toString(-2);
        } else if(lua.isNumber(-2)){
          // String.valueOf(double) gives, e.g., "1.0" for the key 1.
          key = String.valueOf(lua.toNumber(-2));
        }

        if (key!=null){
          LuaType type = lua.type(-1);
          if (LuaType.BOOLEAN == type){
            parameterMap.put(key,lua.toBoolean(-1));
          } else if (LuaType.NUMBER == type){
            parameterMap.put(key, lua.toNumber(-1));
          } else if (LuaType.STRING == type){
            parameterMap.put(key, lua.toString(-1));
          } else if (LuaType.TABLE == type){
            parameterMap.put(key, RCLuaStateUtils.parseTable(lua, -1));
          }
        }
        lua.pop(1);
      }
    }
    return parameterMap;
  }

  /**
   * A table with length 0 becomes a JSONObject keyed as in parseTable, e.g. {x = 1} gives
   * {"x":1.0}; any other table becomes a JSONArray of entries 1 to its length, e.g. {"a","b"}
   * gives ["a","b"]. A non-table gives null.
   */
  public static Object tableToJSON(LuaState lua, int index) {
    int idx = absIndex(lua, index);
    Object result = null;
    if (lua.isTable(idx)) {
      int tlen = lua.length(idx);
      if (tlen == 0){
        JSONObject object = new JSONObject();
        int top = lua.getTop();
        try {
          lua.pushNil();
          while (lua.next(idx)) {
            String key = null;
            if (lua.type(-2) == LuaType.STRING){
              key = lua.toString(-2);
            } else if(lua.isNumber(-2)){
              key = String.valueOf(lua.toNumber(-2));
            }

            if (key!=null){
              LuaType type = lua.type(-1);
              if (LuaType.BOOLEAN == type){
                object.put(key,lua.toBoolean(-1));
              } else if (LuaType.NUMBER == type){
                object.put(key, lua.toNumber(-1));
              } else if (LuaType.STRING == type){
                object.put(key, lua.toString(-1));
              } else if (LuaType.TABLE == type){
                object.put(key, RCLuaStateUtils.tableToJSON(lua, -1));
              }
            }
            lua.pop(1);
          }
        } catch (Exception ex) {
          // don't care, but leave the stack as it was
          ex.printStackTrace();
          // Pops whatever the loop left above the saved top.
          lua.pop(lua.getTop() - top);
        }
        result = object;
      } else {
        JSONArray arr = new JSONArray();
        result = arr;
        int top = lua.getTop();
        try{
          for (int i = 1 ; i <= tlen ; i++){
            // Pushes t[i] without calling metamethods.
            lua.rawGet(index,i);
            LuaType type = lua.type(-1);
            if (LuaType.BOOLEAN == type){
              arr.put(lua.toBoolean(-1));
            } else if (LuaType.NUMBER == type){
              arr.put(lua.toNumber(-1));
            } else if (LuaType.STRING == type){
              arr.put(lua.toString(-1));
            } else if (LuaType.TABLE == type){
              arr.put(RCLuaStateUtils.tableToJSON(lua, -1));
            }
            lua.pop(1);
          }
        } catch(Exception ex){
          ex.printStackTrace();
          lua.pop(lua.getTop() - top);
        }
      }
    }
    return result;
  }

  /**
   * A copy of the value is pushed, and ref pops it while storing it in the registry, so the stack
   * ends as it began.
   */
  public static int newRef(LuaState lua, int index) {
    lua.pushValue(index);
    return lua.ref(REF_TABLE);
  }

  public static void deleteRef(LuaState lua, int ref) {
    // Only positive references name a stored value.
    if (ref > 0){
      lua.unref(REF_TABLE, ref);
    }
  }

  public static boolean pushRef(LuaState lua, int ref) {
    if (ref > 0){
      // Pushes the stored value; the false return means nothing was pushed, so callers must check
      // it before popping.
      lua.rawGet(REF_TABLE,ref);
      return true;
    }
    return false;
  }
}
