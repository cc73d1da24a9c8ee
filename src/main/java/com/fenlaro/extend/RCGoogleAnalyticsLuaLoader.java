/*
 * Exposes Google Analytics to Lua as a module holding two functions, init and send. invoke
 * registers the module; init builds the shared GoogleAnalytics instance and a Tracker from a
 * tracker id and an options table, then applies global and per-tracker settings. send reads a hit
 * type and an options table, builds a hit map with the matching HitBuilders builder and passes it
 * to the tracker. Both functions are inner classes that share the outer fields, and send calls
 * mTracker, which only init assigns, so init must run first. Lua tables reach Java as nested
 * HashMaps through RCLuaStateUtils.parseTable.
 */
package com.fenlaro.extend;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Used as the Lua loader function; all five lifecycle hooks have empty bodies.
 */
public class RCGoogleAnalyticsLuaLoader implements JavaFunction {

  /**
   * Hit type send uses when its first argument is not a string.
   */
  private static final String DEFAULT_HIT_TYPE = "event";
  /**
   * Assigned by init and used by every send; null until init has run.
   */
  private Tracker mTracker;
  /**
   * Taken from the application context of the activity that RCMoaiRuntime.getMoaiActivity returns,
   * and reassigned on each init.
   */
  private GoogleAnalytics mGoogleAnalytics;


  @Override
  public int invoke(LuaState lua) {
    // New wrapper objects are made on each load, but they all read and write the same outer
    // fields, so a second load shares the first one's tracker.
    NamedJavaFunction[] luaJavaMethods = new NamedJavaFunction[]{
      new InitWrapper(),
      new SendWrapper()
    };
    // The name at stack index 1 becomes the module name, so Lua calls name.init(...) and
    // name.send(...); returning 0 hands no values back to Lua.
    lua.register(lua.toString(1), luaJavaMethods);
    return 0;
  }

  /**
   * Nothing is released or paused here; the tracker and the analytics instance outlive these
   * callbacks.
   */
  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
  }

  public void onStart() {
  }

  public void onStop() {
  }

  /**
   * Implements send(hitType?, options).
   */
  private class SendWrapper implements NamedJavaFunction{

    @Override
    public String getName() {
      return "send";
    }

    @Override
    public int invoke(LuaState lua) {
      // A leading string argument is the hit type and the options table follows it;
      // send("screenView", t) reads t at index 2, while send(t) reads it at index 1 and uses
      // "event".
      int index = 1;
      String hit = DEFAULT_HIT_TYPE;
      if (lua.isString(index)) {
        hit = lua.toString(index);
        index = index + 1;
      }
      // Stays null until one of the builders below produces a hit map.
      Map<String, String> params = null;
      // parseTable returns an empty map, not null, when no table is at that index, so a call
      // without a table still builds and sends a hit carrying only its type.
      HashMap<String, Object> options = RCLuaStateUtils.parseTable(lua,index);
      if (options!=null){
        if (options.containsKey("screenName")){
          // Set on the tracker rather than the builder, so the screen name also applies to later
          // hits.
          mTracker.setScreenName((String) options.get("screenName"));
        }
        if(options.containsKey("screenResolution")){
          // Removed so the per-key loops below never meet it; the nested table arrives as a
          // HashMap whose numbers are Doubles, and intValue truncates, e.g. 1080.0 becomes 1080.
          HashMap screenResolution = (HashMap) options.remove("screenResolution");
          mTracker.setScreenResolution(((Number)screenResolution.get("width")).intValue(),
            ((Number)screenResolution.get("height")).intValue());
        }
        boolean newSession = false;
        if(options.containsKey("newSession")){
          // Removed for the same reason; a Lua boolean arrives as a Boolean and is unboxed here.
          newSession = (boolean) options.remove("newSession");
        }
        // Each branch walks every option left, so keys such as screenName also reach the final else
        // and are set as raw fields on the hit; screenResolution and newSession are taken out above.
        if ("appView".equals(hit)){
          // App view hits take only the session flag, custom dimensions and metrics, and raw
          // fields.
          HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
          if (newSession){
            builder.setNewSession();
          }
          Iterator optIter = options.entrySet().iterator();
          while (optIter.hasNext()){
            Map.Entry optPair = (Map.Entry)optIter.next();
            String optKey = (String) optPair.getKey();
            Object optValue = optPair.getValue();
            if("action".equals(optKey) || "category".equals(optKey) ||
              "label".equals(optKey) || "value".equals(optKey)){
              //event-only keys are ignored for app views
            } else if ("customs".equals(optKey)){
              // customs has the form { dimension = {...}, metric = {...} }. parseTable turns a
              // numeric Lua key into String.valueOf(double), so a list entry at index 1 arrives
              // keyed "1.0", which Integer.parseInt rejects; only string keys such as ["3"] = "x"
              // reach setCustomDimension(3, "x").
              HashMap customsObj = (HashMap) optValue;

              if(customsObj.containsKey("dimension")){
                HashMap dimensionObj = (HashMap) customsObj.get("dimension");
                Set dimensionObj_set = dimensionObj.entrySet();
                Iterator dimensionObj_iterator = dimensionObj_set.iterator();
                while (dimensionObj_iterator.hasNext()){
                  Map.Entry dimensionObj_me = (Map.Entry)dimensionObj_iterator.next();
                  String dimensionKey = (String) dimensionObj_me.getKey();
                  String dimensionValue = (String) dimensionObj_me.getValue();
                  try{
                    // A key that does not parse as an int throws here, and the empty catch skips
                    // just that entry.
                    builder.setCustomDimension(Integer.parseInt(dimensionKey),dimensionValue);
                  } catch (Exception ex){
                  }
                }
              }

              if(customsObj.containsKey("metric")){
                HashMap<String,Object> metricObj = (HashMap) customsObj.get("metric");
                Set metricObj_set = metricObj.entrySet();
                Iterator metricObj_iterator = metricObj_set.iterator();
                while (metricObj_iterator.hasNext()){
                  Map.Entry metricObj_me = (Map.Entry)metricObj_iterator.next();
                  String metricKey = (String) metricObj_me.getKey();
                  // Metric values arrive as Doubles and are narrowed to float, e.g. 2.5 becomes
                  // 2.5f.
                  float metricValue = ((Number) metricObj_me.getValue()).floatValue();
                  try{
                    builder.setCustomMetric(Integer.parseInt(metricKey),metricValue);
                  } catch (Exception ex){
                  }
                }
              }
            } else {
              // Remaining keys are set as hit fields under the names given, so their values must
              // be Lua strings.
              builder.set(optKey,(String) optValue);
            }
          }
          params = builder.build();

        } else if ("screenView".equals(hit)){
          // Screen view hits also accept campaign parameters parsed from a URL and a promotion
          // action; customs are handled as in the app view branch.
          HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
          if (newSession){
            builder.setNewSession();
          }
          Iterator optIter = options.entrySet().iterator();
          while (optIter.hasNext()){
            Map.Entry optPair = (Map.Entry)optIter.next();
            String optKey = (String) optPair.getKey();
            Object optValue = optPair.getValue();
            if("campaignParamsFromUrl".equals(optKey)){
              builder.setCampaignParamsFromUrl((String) optValue);
            } else if ("promotionAction".equals(optKey)){
              builder.setPromotionAction((String) optValue);
            } else if ("customs".equals(optKey)){
              HashMap customsObj = (HashMap) optValue;

              if(customsObj.containsKey("dimension")){
                HashMap dimensionObj = (HashMap) customsObj.get("dimension");
                Set dimensionObj_set = dimensionObj.entrySet();
                Iterator dimensionObj_iterator = dimensionObj_set.iterator();
                while (dimensionObj_iterator.hasNext()){
                  Map.Entry dimensionObj_me = (Map.Entry)dimensionObj_iterator.next();
                  String dimensionKey = (String) dimensionObj_me.getKey();
                  String dimensionValue = (String) dimensionObj_me.getValue();
                  try{
                    builder.setCustomDimension(Integer.parseInt(dimensionKey),dimensionValue);
                  } catch (Exception ex){
                  }
                }
              }

              if(customsObj.containsKey("metric")){
                HashMap<String,Object> metricObj = (HashMap) customsObj.get("metric");
                Set metricObj_set = metricObj.entrySet();
                Iterator metricObj_iterator = metricObj_set.iterator();
                while (metricObj_iterator.hasNext()){
                  Map.Entry metricObj_me = (Map.Entry)metricObj_iterator.next();
                  String metricKey = (String) metricObj_me.getKey();
                  float metricValue = ((Number) metricObj_me.getValue()).floatValue();
                  try{
                    builder.setCustomMetric(Integer.parseInt(metricKey),metricValue);
                  } catch (Exception ex){
                  }
                }
              }
            } else {
              // Every other key, including screenName, is set as a field whose value is cast to
              // String.
              builder.set(optKey,(String) optValue);
            }
          }
          params = builder.build();

        } else if ("event".equals(hit)){
          // Event hits take action, category, label and value as typed fields.
          HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
          if (newSession){
            builder.setNewSession();
          }
          Iterator optIter = options.entrySet().iterator();
          while (optIter.hasNext()){
            Map.Entry optPair = (Map.Entry)optIter.next();
            String optKey = (String) optPair.getKey();
            Object optValue = optPair.getValue();
            if("action".equals(optKey)){
              builder.setAction((String) optValue);
            } else if ("category".equals(optKey)){
              builder.setCategory((String) optValue);
            } else if ("label".equals(optKey)){
              builder.setLabel((String) optValue);
            } else if ("value".equals(optKey)){
              // The Lua number arrives as a Double and longValue truncates it, e.g. 3.9 becomes 3.
              builder.setValue(((Number) optValue).longValue());
            } else if ("customs".equals(optKey)){
              HashMap customsObj = (HashMap) optValue;

              if(customsObj.containsKey("dimension")){
                HashMap dimensionObj = (HashMap) customsObj.get("dimension");
                Set dimensionObj_set = dimensionObj.entrySet();
                Iterator dimensionObj_iterator = dimensionObj_set.iterator();
                while (dimensionObj_iterator.hasNext()){
                  Map.Entry dimensionObj_me = (Map.Entry)dimensionObj_iterator.next();
                  String dimensionKey = (String) dimensionObj_me.getKey();
                  String dimensionValue = (String) dimensionObj_me.getValue();
                  try{
                    builder.setCustomDimension(Integer.parseInt(dimensionKey),dimensionValue);
                  } catch (Exception ex){
                  }
                }
              }

              if(customsObj.containsKey("metric")){
                HashMap<String,Object> metricObj = (HashMap) customsObj.get("metric");
                Set metricObj_set = metricObj.entrySet();
                Iterator metricObj_iterator = metricObj_set.iterator();
                while (metricObj_iterator.hasNext()){
                  Map.Entry metricObj_me = (Map.Entry)metricObj_iterator.next();
                  String metricKey = (String) metricObj_me.getKey();
                  float metricValue = ((Number) metricObj_me.getValue()).floatValue();
                  try{
                    builder.setCustomMetric(Integer.parseInt(metricKey),metricValue);
                  } catch (Exception ex){
                  }
                }
              }
            } else {
              builder.set(optKey,(String) optValue);
            }
          }
          params = builder.build();

        } else if ("transaction".equals(hit)){
          // Transaction hits take affiliation, currency code and transaction id as typed fields;
          // other keys fall through to raw string fields.
          HitBuilders.TransactionBuilder builder = new HitBuilders.TransactionBuilder();
          if (newSession){
            builder.setNewSession();
          }
          Iterator optIter = options.entrySet().iterator();
          while (optIter.hasNext()){
            Map.Entry optPair = (Map.Entry)optIter.next();
            String optKey = (String) optPair.getKey();
            Object optValue = optPair.getValue();
            if("affiliation".equals(optKey)){
              builder.setAffiliation((String) optValue);
            } else if ("currencyCode".equals(optKey)){
              builder.setCurrencyCode((String) optValue);
            } else if ("transactionId".equals(optKey)){
              builder.setTransactionId((String) optValue);
            } else if ("customs".equals(optKey)){
              HashMap customsObj = (HashMap) optValue;

              if(customsObj.containsKey("dimension")){
                HashMap dimensionObj = (HashMap) customsObj.get("dimension");
                Set dimensionObj_set = dimensionObj.entrySet();
                Iterator dimensionObj_iterator = dimensionObj_set.iterator();
                while (dimensionObj_iterator.hasNext()){
                  Map.Entry dimensionObj_me = (Map.Entry)dimensionObj_iterator.next();
                  String dimensionKey = (String) dimensionObj_me.getKey();
                  String dimensionValue = (String) dimensionObj_me.getValue();
                  try{
                    builder.setCustomDimension(Integer.parseInt(dimensionKey),dimensionValue);
                  } catch (Exception ex){
                  }
                }
              }

              if(customsObj.containsKey("metric")){
                HashMap<String,Object> metricObj = (HashMap) customsObj.get("metric");
                Set metricObj_set = metricObj.entrySet();
                Iterator metricObj_iterator = metricObj_set.iterator();
                while (metricObj_iterator.hasNext()){
                  Map.Entry metricObj_me = (Map.Entry)metricObj_iterator.next();
                  String metricKey = (String) metricObj_me.getKey();
                  float metricValue = ((Number) metricObj_me.getValue()).floatValue();
                  try{
                    builder.setCustomMetric(Integer.parseInt(metricKey),metricValue);
                  } catch (Exception ex){
                  }
                }
              }
            } else {
              builder.set(optKey,(String) optValue);
            }
          }
          params = builder.build();
        }
      }

      // params stays null if the hit type is not one of appView, screenView, event or transaction,
      // and then nothing is sent.
      if (params != null) {
        // The tracker adds the fields stored on it, such as the screen name and resolution set
        // above, to this map when it sends the hit.
        mTracker.send(params);
      }
      // send returns nothing to Lua.
      return 0;
    }
  }

  /**
   * Implements init(trackerId?, options).
   */
  private class InitWrapper implements NamedJavaFunction{

    @Override
    public String getName() {
      return "init";
    }

    @Override
    public int invoke(LuaState lua) {
      // getInstance returns the shared analytics object for the application context, so repeated
      // init calls configure the same instance.
      mGoogleAnalytics = GoogleAnalytics.getInstance(RCMoaiRuntime.getMoaiActivity().getApplicationContext());
      // A leading string argument sets the id, and options.trackerId replaces it when present.
      String trackerId = null;


      int index = 1;

      if(lua.isString(index)){
        trackerId = lua.toString(index);
        index = index + 1;
      }

      HashMap<String, Object> options = RCLuaStateUtils.parseTable(lua,index);

      if (options!=null){
        if (options.containsKey("appOptOut")){
          mGoogleAnalytics.setAppOptOut((boolean) options.get("appOptOut"));
        }

        if (options.containsKey("dryRun")){
          mGoogleAnalytics.setDryRun((boolean) options.get("dryRun"));
        }

        if (options.containsKey("dispatchPeriod")){
          // The dispatch period goes through Number to int, e.g. 30.0 becomes 30.
          mGoogleAnalytics.setLocalDispatchPeriod(((Number)options.get("dispatchPeriod")).intValue());
        }

        if (options.containsKey("trackerId")){
          trackerId = (String) options.get("trackerId");
        }

        if (options.containsKey("logLevel")){
          String logLevel = (String) options.get("logLevel");
          // The level is matched case-insensitively, and any other string leaves the logger level
          // unchanged.
          if ("error".equalsIgnoreCase(logLevel)){
            mGoogleAnalytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);
          } else if ("info".equalsIgnoreCase(logLevel)){
            mGoogleAnalytics.getLogger().setLogLevel(Logger.LogLevel.INFO);
          } else if ("verbose".equalsIgnoreCase(logLevel)){
            mGoogleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
          } else if ("warning".equalsIgnoreCase(logLevel)){
            mGoogleAnalytics.getLogger().setLogLevel(Logger.LogLevel.WARNING);
          }
        }
      }

      // The tracker can only be created once the id is final, and the per-tracker options below
      // need it, which is why options are walked a second time after this line.
      mTracker = mGoogleAnalytics.newTracker(trackerId);

      // Sends any hits already queued on the device now, without waiting for the dispatch period.
      mGoogleAnalytics.dispatchLocalHits();
      if (options!=null) {
        // Keys handled in the first pass, such as appOptOut, dryRun, dispatchPeriod and trackerId,
        // match no branch here and are passed over.
        Iterator it = options.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry pair = (Map.Entry) it.next();
          String key = (String) pair.getKey();
          Object value = pair.getValue();
          if ("appName".equals(key)) {
            mTracker.setAppName((String) value);
          } else if ("appVersion".equals(key)) {
            mTracker.setAppVersion((String) value);
          } else if ("logLevel".equals(key)) {
            // already applied to the logger above
          } else if ("sampleFrequency".equals(key)) {
            // The Lua number is passed as a double percentage, e.g. 50 samples half of the users.
            mTracker.setSampleRate(((Number) value).doubleValue());
          } else if ("sessionTimeout".equals(key)) {
            // The Lua number is truncated to long before being passed to setSessionTimeout.
            mTracker.setSessionTimeout(((Number) value).longValue());
          } else if ("anonymizeIp".equals(key)) {
            // These boolean options are cast to Boolean and unboxed, so a Lua boolean must be
            // given.
            mTracker.setAnonymizeIp((Boolean) value);
          } else if ("clientId".equals(key)) {
            mTracker.setClientId((String) value);
          } else if ("appInstallerId".equals(key)) {
            mTracker.setAppInstallerId((String) value);
          } else if ("autoActivityTracking".equals(key)) {
            mTracker.enableAutoActivityTracking((Boolean) value);
          } else if ("advertisingIdCollection".equals(key)) {
            mTracker.enableAdvertisingIdCollection((Boolean) value);
          } else if ("reportUncaughtExceptions".equals(key)) {
            mTracker.enableExceptionReporting((Boolean) value);
          } else if ("encoding".equals(key)) {
            mTracker.setEncoding((String) value);
          } else if ("hostname".equals(key)) {
            mTracker.setHostname((String) value);
          } else if ("language".equals(key)) {
            mTracker.setLanguage((String) value);
          } else if ("location".equals(key)) {
            mTracker.setLocation((String) value);
          } else if ("page".equals(key)) {
            mTracker.setPage((String) value);
          } else if ("referrer".equals(key)) {
            mTracker.setReferrer((String) value);
          } else if (key.startsWith("&")) {
            mTracker.set(key, (String) value);
          }
        }
      }
      // init returns nothing to Lua.
      return 0;
    }
  }
}
