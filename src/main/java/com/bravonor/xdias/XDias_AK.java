/*
 * Wraps an XDiasEngine behind a public call-and-callback API and reports progress to one
 * XDiasEventListener through Android Handler messages. The usual order is: SetListener, then
 * ConstructEngine (which reads an XML config from assets and checks the key through the native
 * getLicenceInfo), then SetUpNewScenario and ExecuteDialog. ExecuteDialog steps the engine's
 * dialog phase, kept with setParameterDbStatus, from 0 to 4 until the scene needs input or output
 * modalities. The app then reports each modality's setup and finish through the
 * SetOne...FinishInformation methods, and the eventPostingJudgement helpers turn those reports
 * into the next setup, execute, quit or complete message. All methods share the engine's phase,
 * modality lists and completion statuses, and many getters and setters act only while the phase is
 * 1.
 */
package com.bravonor.xdias;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Owns at most one XDiasEngine at a time, held in the engine field. ConstructEngine creates it,
 * SetUpNewScenario swaps in a fresh one for each later scenario, and ReleaseEngine and finalize
 * only reset it. Callbacks leave through the handler fields that SetListener fills.
 */
public class XDias_AK
{
	// Load the native library; the process exits if it can't be loaded.
	static {
		try {
			System.loadLibrary("XDias_AK");
		} catch (UnsatisfiedLinkError e) {
			// Ends the process with exit status 0 instead of letting the link error propagate. The
			// static block runs before any constructor, so both constructors only ever run after
			// this load has succeeded.
			System.exit( 0 ) ;
		}
	}
	
	// Constructor.
	public XDias_AK()
	{
		try {
			// Loading a library again from the same class loader does not load a second copy, so
			// this repeat of the static block's load returns normally.
			System.loadLibrary("XDias_AK");
		} catch (UnsatisfiedLinkError e) {
			System.exit( 0 ) ;
		}
		// An empty path and level 0 mean no debug log. tryConstructingDebugLogFile overwrites
		// both, and SetUpNewScenario reopens a log only when the path is non-empty.
		debugLogPath = "" ;
		debugLogLevel = 0 ;
	}
	
	// Constructor, loading the native library from the given directory.
	public XDias_AK( String libraryPath )
	{
		try {
			// Builds an absolute file name from the directory: "libs" gives "libs/libXDias_AK.so",
			// and String.valueOf turns a null path into the text "null". A failing load exits the
			// process just as the static block does.
			System.load(new StringBuilder(String.valueOf(libraryPath)).append("/libXDias_AK.so").toString());
		} catch (UnsatisfiedLinkError e) {
			System.exit( 0 ) ;
		}
		debugLogPath = "" ;
		debugLogLevel = 0 ;
	}
	
	// After one input modality finished, post the messages of
	// input complete, output quit request or input/output complete.
	private void eventPostingJudgementAfterOneInputFinish() {
		// Called only after SetOneInputModalityFinishInformation has recorded one input as
		// finished. Each branch that ends the scene's input/output step sets phase 2 first, so the
		// next ExecuteDialog resumes at the post-input process. The what value of the complete
		// message says which case ended it: 0 when outputs had also finished, 1 when outputs were
		// still running and were told to quit, 2 when isWaitOutputCompletion holds, and 3 when the
		// scene has no output.
		if ( engine.isInputComplete() ) {
			// All inputs finished.

			postInputCompleteMessage( 0 ) ;
			if ( engine.getOutputModalityCount() > 0 ) {
				// Output exists in the scene.
				if ( !engine.isWaitOutputCompletion() ) {
					if ( engine.isOutputComplete() ) {
						// All outputs finished too.
						engine.setParameterDbStatus( 2 ) ;
						postInputOutputCompleteMessage( 0 ) ;
					} else {
						// One or more outputs are still running.
						postOutputQuitRequestDetectMessage( 0 ) ;
						// The quit request is sent before the complete message. Both handlers are
						// created by SetListener on the same thread and so share its Looper queue,
						// which delivers the two messages in the order they were sent.
						engine.setParameterDbStatus( 2 ) ;
						postInputOutputCompleteMessage( 1 ) ;
					}
				} else {
					engine.setParameterDbStatus( 2 ) ;
					postInputOutputCompleteMessage( 2 ) ;
				}
			} else {
				// There is no output.
				engine.setParameterDbStatus( 2 ) ;
				postInputOutputCompleteMessage( 3 ) ;
			}
		} else {
			// Some inputs are still running.

			if ( engine.getOutputModalityCount() > 0 &&
					engine.getOutputQuitCondition() == 2 ) {
				// While inputs remain, outputs are told to quit only when the engine's output quit
				// condition is 2. The phase stays at 1, so the modality getters keep working.
				postOutputQuitRequestDetectMessage( 0 ) ;
			}
		}
	}
	
	// After one output modality finished, post the messages of
	// output complete, input execute request or input/output complete.
	private void eventPostingJudgementAfterOneOutputFinish() {
		// Mirror of the input-side judgement. It is reached only after
		// SetOneOutputModalityFinishInformation has recorded one output as finished, and it does
		// nothing until every output is done.
		if ( engine.isOutputComplete() ) {
			// All outputs finished.

			postOutputCompleteMessage( 0 ) ;
			if ( engine.getInputModalityCount() > 0 ) {
				// Scene has input.
				if ( engine.isWaitOutputCompletion() ) {
					// When inputs wait for the outputs to finish, the last output finish releases
					// them. If every input setup has completed, the input completion status
					// becomes 2 and an input execute request with what 2 is posted. If some input
					// setup is still pending, nothing is posted here, and the request comes later
					// from eventPostingJudgementAfterSetup(0).
					if ( engine.isCompletedAll( 0 ) ) {
						// All input setups are finished, start the inputs.

						engine.setCompletionStatus( 0,"",2);
						postInputRequestDetectMessage( 2 ) ;
					}
				} else {
					// If inputs are still running, nothing more is posted here. The step then ends
					// from eventPostingJudgementAfterOneInputFinish when the last input finishes.
					if ( engine.isInputComplete() ) {
						// All inputs are finished too.
						engine.setParameterDbStatus( 2 ) ;
						postInputOutputCompleteMessage( 1 ) ;
					}
				}
			} else {
				// Scene has no input.
				engine.setParameterDbStatus( 2 ) ;
				postInputOutputCompleteMessage( 3 ) ;
			}
		}
	}
	
	// After the setup of one input modality (direction 0) or output modality (direction 1)
	// finished, post the next request once all setups of that direction are finished.
	private void eventPostingJudgementAfterSetup( int direction ) {
		// ExecuteDialog asks for output setup first when the scene has any output, so the setups
		// form a chain. When all output setups are done (direction 1), input setup is requested,
		// or output execution if there are no inputs. When all input setups are done (direction
		// 0), output execution is requested, and input execution starts at once unless inputs must
		// wait for outputs. Completion status 2 is set on a whole direction just before its
		// execute request.
		if ( direction == 0 ) {
			if ( engine.isCompletedAll( 0 ) ) {
				// All input setups are finished.
				if ( engine.getOutputModalityCount() > 0 ) {
					// Scene has output.

					engine.setCompletionStatus( 1 , "", 2);
					postOutputRequestDetectMessage( 0 ) ;
					if ( engine.getInputModalityCount() > 0 ) {
						// Scene has input.
						if ( !engine.isWaitOutputCompletion() ) {
							// Inputs run together with the outputs.

							engine.setCompletionStatus( 0,"",2);
							postInputRequestDetectMessage( 0 ) ;
						}
					}
				} else {
					// Scene has no output.
					engine.setCompletionStatus( 0, "", 2);
					postInputRequestDetectMessage( 0 ) ;
				}
			}
		} else if ( direction == 1 ) {
			if ( engine.isCompletedAll( 1 ) ) {
				// All output setups are finished.
				if ( engine.getInputModalityCount() > 0 ) {
					// Scene has input.

					postInputSetupRequestDetectMessage( 0 ) ;
				} else {
					// Scene has no input.

					engine.setCompletionStatus( 1 , "", 2);
					postOutputRequestDetectMessage( 0 ) ;
				}
			}
		}
	}

	// Checks the key string against the project string.
	private native boolean getLicenceInfo( java.lang.String projectName,java.lang.String keyString, 
			boolean[] expiration, boolean[] availability, boolean[] collationProductString );
	
	// post message of finishing input.
	private void postInputCompleteMessage( int type ) {
		// Input-side messages are sent only while engine flag 0 is set, and SetEventPostingEnabled
		// sets that flag. Unlike the error, quit and complete messages, nothing is sent here when
		// the engine is null.
		if (engine != null) {
            if (engine.getFlag(0)) {
            	engine.logWithTime("post input complete message.",3);

                if (inputCompleteHandler != null) {
                	inputCompleteHandler.sendMessage(Message.obtain(inputCompleteHandler, type));
                }
            }
        }
	}
	
	// post message of finishing both input and output.
	private void postInputOutputCompleteMessage( int type ) {
		// Sent regardless of the posting flags. Only the log line needs the engine, and the
		// message still goes out when the engine is null.
		if (engine != null) {
			engine.logWithTime("post input output complete message.",3);
        }
		if (inputOutputCompleteHandler != null) {
			inputOutputCompleteHandler.sendMessage(Message.obtain(inputOutputCompleteHandler, type));
        }
	}
	
	// post request of executing input.
	private void postInputRequestDetectMessage( int type ) {
		if (engine != null) {
            if (engine.getFlag(0)) {
            	engine.logWithTime("post input execute request message.",3);

                if (inputExecuteHandler != null) {
                	inputExecuteHandler.sendMessage( Message.obtain(inputExecuteHandler, type ) );
                }
            }
        }
	}
	
	// post request of setting up input.
	private void postInputSetupRequestDetectMessage( int type ) {
		if (engine != null) {
            if (engine.getFlag(0)) {
            	engine.logWithTime("post input setup request message.",3);

                if (inputSetupHandler != null) {
                	inputSetupHandler.sendMessage(Message.obtain(inputSetupHandler, type));
                }
            }
        }
	}
	
	// post message of finishing output.
	private void postOutputCompleteMessage( int type )
	{
		if (engine != null) {
            // Output-side messages are gated by flag 1. SetEventPostingEnabled sets flag 1
            // together with flag 0.
            if (engine.getFlag(1)) {
            	engine.logWithTime("post output complete message.",3);

                if (outputCompleteHandler != null) {
                	outputCompleteHandler.sendMessage(Message.obtain(outputCompleteHandler, type));
                }
            }
        }
	}
	
	// post request of quitting output.
	private void postOutputQuitRequestDetectMessage( int type )
	{
		if (engine != null)
	    {
	      engine.logWithTime("post output quit message.",3);
	    }
		if ( outputQuitHandler != null )
	    {
			outputQuitHandler.sendMessage(Message.obtain(outputQuitHandler, type));
	    }
	}
	
	// post request of executing output.
	private void postOutputRequestDetectMessage(int type)
	{
		if (engine != null)
		{
			if(engine.getFlag(1))
			{
				engine.logWithTime("post output execute request message.",3);
				if (outputExecuteHandler != null)
					outputExecuteHandler.sendMessage(Message.obtain(outputExecuteHandler, type));
			}
		}
	}
	
	// post request of setting up output.
	private void postOutputSetupRequestDetectMessage(int type)
	{
		if (engine != null)
		{
			if(engine.getFlag(1))
			{
				engine.logWithTime("post output setup request message.",3);
				if (outputSetupHandler != null)
					outputSetupHandler.sendMessage(Message.obtain(outputSetupHandler, type));
			}
		}
	}
	
	// post message of scenario change.
	private void postScenarioChangeMessage( int type )
	{
		if ( engine != null )
		{
		  engine.logWithTime("post scenario change message.",3);
		}
		if ( scenarioChangeHandler != null )
		{
			scenarioChangeHandler.sendMessage(Message.obtain(scenarioChangeHandler, type));
		}
	}

	// send the information of error detection.
	private void postScenarioErrorMessage(String errorString)
	{
		if ( engine != null )
		{
			engine.log("post scenario errror message: ",errorString,3);
		}
		if ( errorHandler != null )
		{
			// The text travels in Message.obj with what 0, and ErrorHandler casts obj back to
			// String. Because only the log line needs the engine, this also works before
			// ConstructEngine has succeeded, as long as SetListener has run.
			errorHandler.sendMessage(Message.obtain(errorHandler, 0, errorString));
		}
	}
	
	// send message of finish scenario successfully.
	private void postScenarioFinishMessage( int type )
	{
		if ( engine != null )
		{
			engine.logWithTime("post scenario finish message.",3);
		}
		if ( scenarioFinishHandler != null )
		{
			scenarioFinishHandler.sendMessage(Message.obtain(scenarioFinishHandler, type));
		}
	}

	// send the information of warning detection.
	private void postScenarioWarningMessage(String warningString)
	{
		if ( engine != null )
		{
			engine.log("post scenario warning message: ",warningString,3);
		}
		if ( warningHandler != null )
		{
			// Sent only by ExecuteDialog, and only while the engine's verbose flag is on, with one
			// message per engine message.
			warningHandler.sendMessage(Message.obtain(warningHandler, 0, warningString));
		}
	}
	
	// send message of  starting scene process.
	private void postSceneStartMessage( String sceneName )
	{
		if ( engine != null )
		{
			engine.log("post scene start message.",sceneName,3);
		}
		if ( sceneStartHandler != null )
		{
			// The scene name travels in obj with what 0. SceneStartHandler passes it on as a
			// String.
			sceneStartHandler.sendMessage(Message.obtain(sceneStartHandler, 0 , sceneName ));
		}
	}

	// Read config file (project string, log file path and log level).
	private boolean readConfigFile( AssetManager aManager, String fileName, String[] projectString, String[] logString, int[] levelInt, String[] errorTextString ) {
		boolean returnBool = true ;
		InputStream is = null ;
		try {
			is = aManager.open( fileName ) ;
			XmlPullParser parser = null ;
			parser = Xml.newPullParser() ;
			parser.setInput( is , "utf-8" ) ; 
			
			int eventTypeInt = parser.getEventType(); 
			// The loop ends at END_DOCUMENT or as soon as an attribute error clears returnBool.
			while ( (eventTypeInt != XmlPullParser.END_DOCUMENT ) && returnBool == true ) { 
				switch (eventTypeInt) { 
					case XmlPullParser.START_TAG: 
						String TagName = parser.getName() ;
						int Depth = parser.getDepth() ; 
						int Count = parser.getAttributeCount() ;
						// Only the first attribute is examined, and only when the element has
						// exactly one and it is named project_string. A vohmiak element with other
						// attributes leaves the project string untouched.
						if ( TagName.equals("vohmiak") && Depth == 1 && Count == 1 ) {
							if ( parser.getAttributeName(0).equals("project_string") ) {
								projectString[0] = parser.getAttributeValue(0) ;
							}
						} else if ( TagName.equals("xdias_log") && Depth == 2 && Depth > 0 ) {
							// Attributes are checked in document order, and the first bad one
							// stops the loop. For example, path="" followed by level="3" fails
							// before the level is read.
							for ( int cnt = 0 ; cnt < Count && returnBool == true ; cnt ++ ) {
								if ( parser.getAttributeName(cnt).equals("path") ) {
									if ( parser.getAttributeValue(cnt) != null && !parser.getAttributeValue(cnt).isEmpty() ) {
										logString[0] = parser.getAttributeValue(cnt);
									} else {
										returnBool = false ;
										errorTextString[0] = "on API ConstructEngine, invalid attribute value is defined for path attribute on xdias_log tag in config file." ;
									}
								} else if ( parser.getAttributeName(cnt).equals("level") ) {
									if ( parser.getAttributeValue(cnt) != null && !parser.getAttributeValue(cnt).isEmpty() ) {
										try{ 
											levelInt[0] = Integer.parseInt( parser.getAttributeValue(cnt) ) ;
											// The level is kept in 1..5. Zero, negatives, values
											// above 5 and non-numeric text all become 2: level="7"
											// gives 2, level="3" gives 3. An empty level attribute
											// leaves the caller's default untouched.
											if ( levelInt[0] <= 0 || levelInt[0] > 5 ) {
												levelInt[0] = 2 ;
											}
										}catch (NumberFormatException e) {
											levelInt[0] = 2 ;
										}
									}
								} else {
									returnBool = false ;
									errorTextString[0] = "on API ConstructEngine, invalid attribute is defined on xdias_log tag in config file : "+ parser.getAttributeName(cnt) ;
								}
							}
						}
						break; 
					case XmlPullParser.END_TAG: 
						break;
					default: 
						break; 
				} 
				// Stop reading at the first invalid attribute.
				if ( returnBool ) {
					eventTypeInt = parser.next(); 
				}
			} 
			// Also catches a missing vohmiak tag, because the caller seeds the array with an empty
			// string. This check also runs after an attribute error, but it overwrites the message
			// only when the project string is empty.
			if ( projectString[0].isEmpty() ) {
				returnBool = false ;
				errorTextString[0] = "on API ConstructEngine, project string isn't defined in config file, or project string is empty. " ;
			}
		} catch (IOException e) { 
			returnBool = false ;
			errorTextString[0] = "on API ConstructEngine, data config file open failed." ;
		} catch (XmlPullParserException e) { 
			returnBool = false ;
			errorTextString[0] = "on API ConstructEngine, data config file parsing failed." ;
		} finally 
		{
        	// The stream is closed on every path, including parse failures, and a close failure
        	// only prints a stack trace.
        	if ( is != null ) 
        	{
        	       try {
        	    	   is.close() ;
           	       } catch (IOException e) {
           	    	   e.printStackTrace() ;
           	       }
        	}
        }
		return returnBool ;
	}
	
	// If debug log file is specified in config file, set the information to engine, and create log file.
	private void tryConstructingDebugLogFile( String logPathString, int levelInt ){
		// Needs a non-null engine. The path and level are saved in fields so that SetUpNewScenario
		// can reopen the same log on each engine it creates. A non-zero openLog result is reported
		// as an error message, but the engine stays in place.
		debugLogPath = logPathString ;
		debugLogLevel = levelInt ;
		engine.setLogLevel( levelInt ) ;
		int constuctResult = engine.openLog( debugLogPath ) ;
		if ( constuctResult != 0 ) {
			postScenarioErrorMessage("on API ConstructEngine, couldn't create a log file.");
		}
	}
	
	/**
	 * Null until ConstructEngine succeeds, and replaced by SetUpNewScenario. The public methods
	 * that use it check it first and post an error when it is null.
	 */
	private XDiasEngine engine;
	/**
	 * Set only by SetListener, and ConstructEngine throws while it is still null. The handlers
	 * hold the listener weakly, so this field is what keeps it reachable for as long as this
	 * object is.
	 */
	private XDiasEventListener listener;
	
	// Handlers posting the requests to the listener.
	private OutputSetupRequestHandler outputSetupHandler;
	private InputSetupRequestHandler inputSetupHandler;
	private OutputExecuteRequestHandler outputExecuteHandler;
	private InputExecuteRequestHandler inputExecuteHandler;
	
	// Handlers posting the other events to the listener.
	private OutputCompleteHandler outputCompleteHandler;
	private InputCompleteHandler inputCompleteHandler;
	private OutputQuitRequestHandler outputQuitHandler;
	private InputOutputCompleteHandler inputOutputCompleteHandler;
	private ScenarioChangeHandler scenarioChangeHandler;
	private ScenarioFinishHandler scenarioFinishHandler;
	private ErrorHandler errorHandler;
	private WarningHandler warningHandler;
	private SceneStartHandler sceneStartHandler;
	
	// parameter relating to debug log file.
	private String debugLogPath ;
	/**
	 * Level passed to engine.setLogLevel, kept in 1..5 by readConfigFile when the config names a
	 * level.
	 */
	private int debugLogLevel ;

	/**
	 * Every handler class below has the same shape. It holds the listener weakly and, on its
	 * Looper thread, calls one listener callback with either Message.what as a case code or
	 * Message.obj cast to String. A message that arrives after the listener was garbage collected
	 * is dropped.
	 */
	private static final class ErrorHandler extends Handler
    {
		// The listener is held weakly.
      private final WeakReference listenerRef;

      /**
       * The no-argument Handler constructor binds to the Looper of the calling thread, which is
       * the thread that calls SetListener. That thread must therefore have a Looper, and the
       * callbacks run on it.
       */
      public ErrorHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        // get() returns null once the listener has been collected, and the message is then
        // ignored.
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
        	localXDiasEventListener.XDias_OnError((String)paramMessage.obj);
        }
      }
    }
    /**
     * what is always 0 as sent in this class, at the moment every input has finished.
     */
    private static final class InputCompleteHandler extends Handler
    {
      private final WeakReference listenerRef;

      public InputCompleteHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
          localXDiasEventListener.XDias_OnInputCompleted(paramMessage.what);
        }
      }
    }

    /**
     * what is 0 when inputs start with the output execute request, or in a scene without outputs.
     * It is 2 when inputs start only after every output has finished.
     */
    private static final class InputExecuteRequestHandler extends Handler
    {
      private final WeakReference listenerRef;

      public InputExecuteRequestHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
          localXDiasEventListener.XDias_OnInputExecuteRequestDetected(paramMessage.what);
        }
      }
    }

    /**
     * Forwards the case code 0 to 3 chosen by the two finish judgements. When this arrives, the
     * phase is already 2, ready for the next ExecuteDialog.
     */
    private static final class InputOutputCompleteHandler extends Handler
    {
      private final WeakReference listenerRef;

      public InputOutputCompleteHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
        	localXDiasEventListener.XDias_OnInputOutputCompleted(paramMessage.what);
        }
      }
    }

    /**
     * Sent with what 0, either by ExecuteDialog for a scene without outputs or once every output
     * setup has finished.
     */
    private static final class InputSetupRequestHandler extends Handler
    {
      private final WeakReference listenerRef;

      public InputSetupRequestHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
          localXDiasEventListener.XDias_OnInputSetupRequestDetected(paramMessage.what);
        }
      }
    }

    /**
     * Sent with what 0 once every output modality has reported its finish.
     */
    private static final class OutputCompleteHandler extends Handler
    {
      private final WeakReference listenerRef;

      public OutputCompleteHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
        	localXDiasEventListener.XDias_OnOutputCompleted(paramMessage.what);
        }
      }
    }

    /**
     * Sent with what 0 once every input setup has finished, or for a scene without inputs once
     * every output setup has.
     */
    private static final class OutputExecuteRequestHandler extends Handler
    {
      private final WeakReference listenerRef;

      public OutputExecuteRequestHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
          localXDiasEventListener.XDias_OnOutputExecuteRequestDetected(paramMessage.what);
        }
      }
    }

    /**
     * Sent with what 0, either while inputs run and the output quit condition is 2, or when inputs
     * end while outputs are still running.
     */
    private static final class OutputQuitRequestHandler extends Handler
    {
      private final WeakReference listenerRef;

      public OutputQuitRequestHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
        	localXDiasEventListener.XDias_OnOutputQuitRequestDetected(paramMessage.what);
        }
      }
    }

    /**
     * Sent with what 0 only by ExecuteDialog, when the current scene has at least one output.
     */
    private static final class OutputSetupRequestHandler extends Handler
    {
      private final WeakReference listenerRef;

      public OutputSetupRequestHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
          localXDiasEventListener.XDias_OnOutputSetupRequestDetected(paramMessage.what);
        }
      }
    }

    /**
     * Sent with what 0 when executeTransition returns 100. The phase has already been reset to 0
     * by then.
     */
    private static final class ScenarioChangeHandler extends Handler
    {
      private final WeakReference listenerRef;

      public ScenarioChangeHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
        	localXDiasEventListener.XDias_OnScenarioChangeDetected(paramMessage.what);
        }
      }
    }

    /**
     * Sent with what 0 when executeFirstProcess returns 100.
     */
    private static final class ScenarioFinishHandler extends Handler
    {
      private final WeakReference listenerRef;

      public ScenarioFinishHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
          localXDiasEventListener.XDias_OnScenarioFinishDetected(paramMessage.what);
        }
      }
    }

    /**
     * Carries the scene name in obj. ExecuteDialog sends it each time phase 0 begins, before the
     * first process runs.
     */
    private static final class SceneStartHandler extends Handler
    {
      private final WeakReference listenerRef;

      public SceneStartHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
        	localXDiasEventListener.XDias_OnSceneStart( (String)paramMessage.obj);
        }
      }
    }

    /**
     * Carries one engine message in obj. ExecuteDialog sends one such message per engine message
     * after each process phase while verbose is on.
     */
    private static final class WarningHandler extends Handler
    {
      private final WeakReference listenerRef;

      public WarningHandler(XDiasEventListener paramXDiasEventListener)
      {
        this.listenerRef = new WeakReference(paramXDiasEventListener);
      }

      @Override
      public final void handleMessage(Message paramMessage)
      {
        XDiasEventListener localXDiasEventListener = (XDiasEventListener)this.listenerRef.get();
        if (localXDiasEventListener != null)
        {
        	localXDiasEventListener.XDias_OnWarning( (String)paramMessage.obj);
        }
      }
    }

	/**************************************************************************************
	 *	functions (public)
	 **************************************************************************************/
	public boolean ConstructEngine( String keyString, Context appContext, String configFileName ) {
		// Check if listener was set.
		if ( listener == null ) {
			// Thrown rather than posted, because errors are delivered through the handlers that
			// only SetListener creates.
			throw new IllegalStateException("on XDias.ConstructEngine, XDias EventListener is not set. " +
					"Please execute API SetListener() before executing this API.");
		}
		
		// Initial setting for error message.
		String errorString = "" ;
		
		// The checks run in order, and only the first failing one is reported. Every failure path
		// ends at the single postScenarioErrorMessage below.
		if ( keyString == null || keyString.isEmpty() ){
			// Parameter isn't defined.
			errorString = "on API ConstructEngine, keyString is null or empty." ;
		} else if ( appContext == null ) {
			// Context is null.
			errorString = "on API ConstructEngine, context is null." ;
		} else if ( configFileName == null || configFileName.isEmpty() ) {
			// Parameter isn't defined.
			errorString = "on API ConstructEngine, dataConfigFileName is null or empty." ;
		} else {
			// Resets any existing engine before the config is read. The engine object is replaced
			// only after the key passes, so on a later failure the reset engine stays in the
			// field.
			ReleaseEngine();
			String projectStringFromConfig[] = {""};
			String logPathString[] = {""};
			// Log level 2 is the default when the config names no level.
			int levelInt[] = {2};
			String errorTextString[] = {""};
			
			// Read config file (get project name, log file path and level).
			if (!readConfigFile( appContext.getAssets(), configFileName, projectStringFromConfig, logPathString, levelInt, errorTextString )){
				errorString = errorTextString[0] ;
			} else {
				// Check licence key.
				boolean dateExpired[] = {false};
				boolean returnValavbility[] = {false};
				boolean collationed[] = {false};
				// The checks apply in this order: the native call itself, then expiry, then the
				// match between project and key, then availability. Only the first failing one
				// produces the error text.
				if ( !getLicenceInfo( projectStringFromConfig[0] , keyString , dateExpired , returnValavbility , collationed ) ) {
					errorString = "on API ConstructEngine, ConstructEngine failed. Please check keyString." ;
				} else {
					if ( dateExpired[0] ) {
						errorString = "on API ConstructEngine, ConstructEngine failed, because the keyString has been expired." ;
					} else if ( !collationed[0] ) {
						errorString = "on API ConstructEngine, ConstructEngine failed because of mismatch between projectString and keyString." ;
					} else {
						if ( returnValavbility[0] ) {
							// Each successful call creates a fresh engine, and setFilesDir hands
							// it the context before any log is opened.
							engine = new XDiasEngine();
							// set the context to the engine
							engine.setFilesDir( appContext );
							if ( !logPathString[0].isEmpty() ){
								tryConstructingDebugLogFile( logPathString[0] , levelInt[0] ) ;
							}
							// Success sends no message; only failures reach the error handler
							// below.
							return true ;
						} else {
							errorString = "on API ConstructEngine, This keyString isn't set to make XDias available." ;
						}
					}
				}
			}
		}
		postScenarioErrorMessage( errorString ) ;
		return false ;
	}
	
	/**
	 * Steps the scene state machine held in the engine's parameter DB status: 0 first process, 1
	 * modality loading, 2 post-input process, 3 last process, 4 transition, then back to 0 for the
	 * next scene. It loops while phases succeed and stops when modalities are needed (phase left
	 * at 1), on an error, on a scenario change or finish, or on an out-of-range status. The reason
	 * is stored in calledByInt and becomes one listener message after the loop.
	 */
	public boolean ExecuteDialog() {
		// Check if data has been read and other basic errors
		if ( engine == null )
		{
			// Engine isn't constructed.
			postScenarioErrorMessage("on API ExecuteDialog, XDias engine isn't constructed.");
			return false;
		}
		if ( !engine.isLoaded() )
		{
			// XML isn't read.
			postScenarioErrorMessage("on API ExecuteDialog, scenario XML isn't read.");
			return false;
		}
		
		int returnInt = 0 ;
		// Filled by whichever engine process fails, and forwarded as the error text in cases 1, 4,
		// 5 and 7.
		String errorString[] = new String[1];
		
		int calledByInt = 1;
		
		// Run the dialog phases until one of them ends the processing.
		engine.logWithTime( "ExecuteDialog start." , 1 ) ;
		// Each pass calls beginTransaction and then exactly one endTransaction. A pass that ends
		// normally calls it at the bottom, and a break skips that call and uses the one after the
		// loop.
		while ( true ) {
			engine.beginTransaction() ;
			
			
			String sceneNameString = engine.getSceneName() ;
			engine.log( "current scene name: " , sceneNameString , 1 ) ;
			
			// The phases are tested with separate if statements, not else-if, so a phase that
			// succeeds falls into the next one in the same pass. For example, a scene with no
			// modalities runs phases 0 through 4 in one pass, and the following pass starts the
			// next scene.
			if ( engine.getParameterDbStatus() == 0 ) {
				// Post message when new scene starts.
				postSceneStartMessage(sceneNameString);
				// First Process
				Log.i("ExecuteDialog", "start processing firstProcess.");
				engine.logWithTime( "start processing firstProcess." , 1 ) ;
				returnInt = engine.executeFirstProcess(errorString);
				
				// Warnings are forwarded only when verbose is on, and the same applies after the
				// post-input and last processes.
				if ( engine.isVerbose() ){
					int warningNumimt = engine.getMessageCount() ; 
					for ( int cnt = 0 ; cnt < warningNumimt ; cnt++ ){
						postScenarioWarningMessage( engine.getMessage(cnt) ) ;
					}
				}
				
				// 100 marks the end of the scenario. The phase stays at 0.
				if ( returnInt == 100 ) {
					// Dialog scenario was finished.
					calledByInt = 8 ;
					break ;
				} else if ( returnInt != 0 ) {
					// Error occured by first process.
					calledByInt = 1 ;
					break ; 
				} else {
					// Move to next dialog phase.
					engine.setParameterDbStatus( 1 ) ; 
				}
			}
			if ( engine.getParameterDbStatus() == 1 ) {
				engine.updateNodes() ;
				
				Log.i("ExecuteDialog", "start processing input/output.");
				engine.logWithTime( "start processing input/output." , 1 ) ;
				engine.loadInputModalities() ;
				engine.loadOutputModalities() ;

				engine.clearUsedInputModalities() ;
				engine.loadRecognizerGrammars() ;
				// Breaking here leaves the phase at 1, which the modality getters and the
				// SetOne...FinishInformation methods require. The listener then drives setup and
				// execution, and the finish judgements set phase 2 so that a later ExecuteDialog
				// resumes at the post-input process.
				if ( engine.getOutputModalityCount() > 0 ) {
					
					// There is at least one output, request output setup.
					calledByInt = 2 ;
					break ;
				} else if ( engine.getInputModalityCount() > 0 ) {
					
					// There is no output and at least one input, request input setup.
					calledByInt = 3 ;
					break ;
				} else {
					
					// There is neither output nor input, move to next dialog phase.
					engine.setParameterDbStatus( 2 ) ;
				}
			}
			if ( engine.getParameterDbStatus() == 2 ) {
				// Post process
				Log.i("ExecuteDialog", "start processing postInputProcess.");
				engine.logWithTime( "start processing postInputProcess." , 1 ) ;
				returnInt = engine.executePostInputProcess(errorString);
				if ( engine.isVerbose() ){
					int warningNumimt = engine.getMessageCount() ; 
					for ( int cnt = 0 ; cnt < warningNumimt ; cnt++ ){
						postScenarioWarningMessage( engine.getMessage(cnt) ) ;
					}
				}
				if ( returnInt != 0 ) {
					// Error occured by postInput process.
					calledByInt = 4 ;
					break ; 
				} else {
					// Move to next dialog phase.
					engine.setParameterDbStatus( 3 ) ; 
				}
			}
			if ( engine.getParameterDbStatus() == 3 ) {
				// last process
				Log.i("ExecuteDialog", "start processing lastProcess.");
				engine.logWithTime( "start processing lastProcess." , 1 ) ;
				returnInt = engine.executeLastProcess(errorString) ;
				if ( engine.isVerbose() ){
					int warningNumimt = engine.getMessageCount() ; 
					for ( int cnt = 0 ; cnt < warningNumimt ; cnt++ ){
						postScenarioWarningMessage( engine.getMessage(cnt) ) ;
					}
				}
				if ( returnInt != 0 ) {
					// Error occured by last process.
					calledByInt = 5 ;
					break ; 
				} else {
					// Move to next dialog phase.
					engine.setParameterDbStatus( 4 ) ; 
				}
			}
			if ( engine.getParameterDbStatus() == 4 ) {
				// Transition process.
				Log.i("ExecuteDialog", "start processing transition.");
				engine.logWithTime( "start processing transition." , 1 ) ;
				returnInt = engine.executeTransition(errorString) ;
				Log.i("ExecuteDialog", "executeTransition result = "+returnInt);
				// 100 is treated as a scenario change. The phase is reset to 0 and the listener is
				// told, while 0 goes straight on to the next scene within this call.
				if ( returnInt == 100 ) {
					calledByInt = 6 ;
					// Start from the first phase next time.
					engine.setParameterDbStatus( 0 ) ;
					break ; 
				} else if ( returnInt != 0 ) {
					// Error occured by transition process.
					calledByInt = 7 ;
					break ; 
				} else {
					// Move to the first phase of the next scene.
					engine.setParameterDbStatus( 0 ) ; 
				}
			}
			// A status outside 0..4 matches none of the branches above, so without this check the
			// loop would repeat forever without doing anything.
			if ( engine.getParameterDbStatus() < 0 || engine.getParameterDbStatus() > 4 ) {
				// unexpected occurs
				engine.logInt( "DialogPhase" , engine.getParameterDbStatus() , 1 ) ;
				calledByInt = 9 ;
				break ;
			}
			engine.endTransaction() ;
		}
		// Matches the beginTransaction of the pass that ended with a break.
		engine.endTransaction() ;
		engine.logInt( "ExecuteDialog finished by eventType: " , calledByInt ,1 );
		
		boolean returnBool = true ;
		String exitingErrorString = "" ;
		
		// Cases 1, 4, 5 and 7 are errors that return false with the engine's text. Cases 2 and 3
		// request setup, and 6 and 8 report a change or finish, and all of these return true. Case
		// 9 posts a fixed error text but still returns true.
		switch ( calledByInt ) {
		case 1 :
			engine.logWithTime( "error occured on firstProcess",1 ) ;
			engine.log( "errorMessage: " , errorString[0] ,1 ) ;
			returnBool = false ;
			postScenarioErrorMessage(errorString[0]);
			break ;
		case 2 :
			engine.logWithTime( "output setup request detected.",1) ;
			postOutputSetupRequestDetectMessage(0);
			break ;
		case 3 :
			engine.logWithTime( "input setup request detected.",1) ;
			postInputSetupRequestDetectMessage(0);
			break ;
		case 4 :
			engine.logWithTime( "error occured on postInputProcess" ,1 ) ;
			engine.log( "errorMessage: " , errorString[0] ,1 ) ;
			returnBool = false ;
			postScenarioErrorMessage(errorString[0]);
			break ;
		case 5 :
			engine.logWithTime( "error occured on lastProcess" ,1 ) ;
			engine.log( "errorMessage: " , errorString[0] ,1 ) ;
			returnBool = false ;
			postScenarioErrorMessage(errorString[0]);
			break ;
		case 6 :
			// Scenario change was detected.
			engine.logWithTime( "scenario change detected." ,1 ) ;
			postScenarioChangeMessage(0);
			break ;
		case 7 :
			engine.logWithTime( "error occured on transition" ,1 ) ;
			engine.log( "errorMessage: " , errorString[0] ,1 ) ;
			returnBool = false ;
			postScenarioErrorMessage(errorString[0]);
			break ;
		case 8 :
			// Scenario finish was detected.
			engine.logWithTime("scenario finish detected.",1) ;
			postScenarioFinishMessage(0);
			break ;
		case 9:
			engine.logInt("unexpected dialogPhase was set: ",engine.getParameterDbStatus(),1);
			exitingErrorString = "on API ExecuteDialog, unexpected incident occured in processing scene node. ";
			postScenarioErrorMessage( exitingErrorString );
			break ;
		default:
			engine.logInt("unexpected eventType was set: ",calledByInt, 1);
			exitingErrorString = "on API ExecuteDialog, unexpected incident occured on exitting from ExecuteDialog.";
			postScenarioErrorMessage( exitingErrorString );
			break ;
		}

		return returnBool ;
	}
	
	/**
	 * Runs SQL through the engine with or without a loaded scenario. result[0] receives the
	 * engine's code, and only -1 counts as failure. numberOfSelectedData[0] stays -1 and errMsg[0]
	 * stays empty unless the engine fills them.
	 */
	public boolean ExecuteRawSQLite(String dbPathString, String sqlString, int[] numberOfSelectedData, String[] errMsg, int[] result)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API ExecuteRawSQLite, XDias engine isn't constructed.");
			return false;
		}

		boolean bool = true;
		if ((numberOfSelectedData == null) || (numberOfSelectedData.length == 0) ||   
		        (errMsg == null) || (errMsg.length == 0) ||
		        (result == null) || (result.length == 0))
		{
			bool = false;

			postScenarioErrorMessage("on API GetPADS3Dictionary, invalid parameter is specified in numberOfSelectedData or errMsg or result.");
		}
		else
		{
			int[] temp = {-1};
			String[] str = { "" };
			result[0] = engine.executeRawSql(dbPathString, sqlString, temp, str);
			numberOfSelectedData[0] = temp[0];
			errMsg[0] = str[0];
			if (result[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * The engine fills nameString directly, and its return code goes to result[0]; any non-zero
	 * code gives false.
	 */
	public boolean GetCurrentScenarioName(String[] nameString, int[] result)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetCurrentScenarioName, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetCurrentScenarioName, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((nameString == null) || (nameString.length == 0) ||   
		        (result == null) || (result.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetCurrentScenarioName, invalid parameter is specified in scenarioName or result.");
		}
		else
		{
			result[0] = engine.getScenarioName(nameString);
			if (result[0] != 0) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Read in any phase. An empty scene name from the engine gives false.
	 */
	public boolean GetCurrentSceneName(String[] nameString)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetCurrentSceneName, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetCurrentSceneName, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((nameString == null) || (nameString.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetCurrentSceneIDAndName, invalid parameter is specified in sceneID or sceneName.");
		}
		else
		{
			nameString[0] = engine.getSceneName();
			if (nameString[0].isEmpty()) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Replaces the contents of both caller lists with the engine's results, casting each element
	 * to String. It returns false when no DB path was found, even though the lists were still
	 * cleared.
	 */
	public boolean GetDBPathAndTableOfGrammar(String grammarLabel, ArrayList gramDBPathList, ArrayList gramTableNameList)
	{
        if (engine == null) {
            postScenarioErrorMessage("on API GetDBPathAndTableOfGrammar, XDias engine isn't constructed.");
            return false;
        }
        if (!engine.isLoaded()) {
            postScenarioErrorMessage("on API GetDBPathAndTableOfGrammar, scenario XML isn't read.");
            return false;
        }
        if (gramDBPathList == null || gramTableNameList == null) {
            postScenarioErrorMessage("on API GetDBPathAndTableOfUserGrammar, invalid parameter is specified in dbPath or tableName.");
            return false;
        } else {
            ArrayList dbPaths = new ArrayList();
            ArrayList tableNames = new ArrayList();
            engine.getDBPathAndTableOfGrammar(grammarLabel, dbPaths, tableNames);

            gramDBPathList.clear();
            for (Object word : dbPaths) {
                gramDBPathList.add((String) word);
            }
            gramTableNameList.clear();
            for (Object word : tableNames) {
                gramTableNameList.add((String) word);
            }

            return dbPaths.size() == 0 ? false : true;
        }
	}
	
	/**
	 * resultType is passed to the engine unchecked. The call returns true only when the last SQL
	 * result holds at least one item, and the caller's list is replaced either way.
	 */
	public boolean GetDataFromLastSQLResult(int resultType, ArrayList sqlResult)
	{
        if (this.engine == null) {
            postScenarioErrorMessage("on API GetDataFromLastSQLResult, XDias engine isn't constructed.");
            return false;
        }
        if (sqlResult == null) {
            postScenarioErrorMessage("on API GetPADS3Dictionary, invalid parameter is specified in result.");
            return false;
        }
        ArrayList tmpList = this.engine.getRawSqlResult(resultType);

        sqlResult.clear();
        for (Object word : tmpList) {
            sqlResult.add((String) word);
        }
        return tmpList.size() > 0;
	}
	
	/**
	 * Outside phase 1 the engine isn't asked, both outputs become empty strings, and the call
	 * returns false.
	 */
	public boolean GetInformationForTheInputModality(String modalityName, int locIndexInt, String[] informationNameString, String[] informationValueString)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetInformationForTheInputModality, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetInformationForTheInputModality, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;

		if ((informationNameString == null) || (informationNameString.length == 0) ||   
		        (informationValueString == null) || (informationValueString.length == 0))
		{
			bool = false;

			postScenarioErrorMessage("on API GetInformationForTheInputModality, invalid parameter is specified in informationName or informationValue.");
		}
		else
		{
			String[] proName = { "" };
			String[] proValue = { "" };
			if (engine.getParameterDbStatus() == 1) {
				engine.getInformationAt(modalityName, locIndexInt, proName, proValue);
			}
			informationNameString[0] = proName[0];
			informationValueString[0] = proValue[0];
			if (informationNameString[0].isEmpty()) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Outside phase 1 the outputs get the defaults: viterbi index -1, empty type and label, reload false.
	 */
	public boolean GetInformationOfActivateGrammar(int index, short[] viterbiIndex, String[] grammarType, String[] grammarLabel, boolean[] reload)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetTypeOfActivateVocabulary, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetTypeOfActivateVocabulary, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((viterbiIndex == null) || (viterbiIndex.length == 0) || 
				(grammarType == null) || (grammarType.length == 0) || 
				(grammarLabel == null) || (grammarLabel.length == 0) || 
				(reload == null) || (reload.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetTypeOfActivateVocabulary, invalid parameter is specified in viterbiIndex or grammarType or grammarLabel or reload.");
		}
		else
		{
			short[] temp = { -1 };
			String[] type = { "" };
			String[] label = { "" };
			boolean[] arrayOfBoolean = new boolean[1];
			if (engine.getParameterDbStatus() == 1) {
				engine.getRecognizerGrammarAt(index , temp, type, label, arrayOfBoolean);
			}
			viterbiIndex[0] = temp[0];
			grammarType[0] = type[0];
			grammarLabel[0] = label[0];
			reload[0] = arrayOfBoolean[0];
			// Success is judged only by a non-empty grammar type.
			if (type[0].isEmpty()) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * The index range is left to the engine. An empty name, which is also the result outside phase
	 * 1, gives false.
	 */
	public boolean GetInputModalityName(int locIndexInt, String[] modalityNameString)
	{
		if (engine == null)
		{

			postScenarioErrorMessage("on API GetInputModalityName, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetInputModalityName, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((modalityNameString == null) || (modalityNameString.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetInputModalityName, invalid parameter is specified in modalityName.");
		}
		else
		{
			String str = "";
			if (engine.getParameterDbStatus() == 1) {
				str = engine.getInputModalityAt(locIndexInt);
			}
			modalityNameString[0] = str;
			if (str.isEmpty()) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Reads getReloadGrammarCount. Outside phase 1 the count is -1, the same value that marks an
	 * engine failure.
	 */
	public boolean GetNumberOfActivateGrammar(int[] numberOfGrammar)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfActivateGrammar, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfActivateGrammar, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((numberOfGrammar == null) || (numberOfGrammar.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetViterbiIndexesOfActivateVocabulary, invalid parameter is specified in viterbiIndexes.");
		}
		else
		{
			int cnt = -1;
			if (engine.getParameterDbStatus() == 1) {
				cnt = engine.getReloadGrammarCount();
			}
			numberOfGrammar[0] = cnt;
			if (numberOfGrammar[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Unlike the activate-grammar count, this count is read in any phase, and only -1 counts as
	 * failure.
	 */
	public boolean GetNumberOfGrammar(int[] number)
	{
		if (engine == null)
		{

			postScenarioErrorMessage("on API GetNumberOfGrammar, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfGrammar, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((number == null) || (number.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfGrammar, invalid parameter is specified in number.");
		}
		else
		{
			number[0] = engine.getGrammarCount();
			if (number[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Outside phase 1 the count is -1, the same value as an engine failure, so the caller can't
	 * tell the two apart.
	 */
	public boolean GetNumberOfInformationForTheInputModality(String modalityName, int[] number)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfInformationForTheInputModality, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfInformationForTheInputModality, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((number == null) || (number.length == 0))
		{

			bool = false;
			postScenarioErrorMessage("on API GetNumberOfInformationForTheInputModality, invalid parameter is specified in numberOfInformation.");
		}
		else
		{
			int cnt = -1;
			if (engine.getParameterDbStatus() == 1) {
				cnt = engine.getInformationCount(modalityName);
			}
			number[0] = cnt;
			if (cnt == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Reads getInputModalityCount, which ExecuteDialog also uses to choose between requesting
	 * output or input setup. Outside phase 1 the result is -1.
	 */
	public boolean GetNumberOfInput(int[] cnt)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfInput, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfInput, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((cnt == null) || (cnt.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfInput, invalid parameter is specified in number.");
		}
		else
		{
			int temp = -1;
			if (engine.getParameterDbStatus() == 1) {
				temp = engine.getInputModalityCount();
			}
			cnt[0] = temp;
			if (cnt[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Same pattern as GetNumberOfInput for outputs: -1 outside phase 1 or on engine failure.
	 */
	public boolean GetNumberOfOutput(int[] number)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfOutput, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfOutput, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((number == null) || (number.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfOutput, invalid parameter is specified in number.");
		}
		else
		{
			int cnt = -1;
			if (engine.getParameterDbStatus() == 1) {
				cnt = engine.getOutputModalityCount();
			}
			number[0] = cnt;
			if (cnt == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Counts the output contents of one modality in phase 1; the modality name goes to the engine
	 * unchecked.
	 */
	public boolean GetNumberOfOutputContent(String modalityName, int[] number)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfOutputContent, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfOutputContent, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((number == null) || (number.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfOutputContent, invalid parameter is specified in number.");
		}
		else
		{
			int cnt = -1;
			if (engine.getParameterDbStatus() == 1) {
				cnt = engine.getOutputContentCount(modalityName);
			}
			number[0] = cnt;
			if (cnt == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Read in any phase, and only -1 counts as failure.
	 */
	public boolean GetNumberOfRegisteredApplicationParameter(int[] number)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfRegisteredApplicationParameter, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfRegisteredApplicationParameter, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((number == null) || (number.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfRegisteredApplicationParameter, invalid parameter is specified in number.");
		}
		else
		{
			number[0] = engine.getApplicationParameterCount();
			if (number[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Counts the input contents one modality requires. Phase 1 only, -1 otherwise.
	 */
	public boolean GetNumberOfRequiredInputContent(String modalityName, int[] number)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfRequiredInputContent, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfRequiredInputContent, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((number == null) || (number.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfRequiredInputContent, invalid parameter is specified in number.");
		}
		else
		{
			int cnt = -1;
			if (engine.getParameterDbStatus() == 1) {
				cnt = engine.getInputContentCount(modalityName);
			}
			number[0] = cnt;
			if (number[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Read in any phase. The count pairs with GetTTSDictionary's index.
	 */
	public boolean GetNumberOfTTSDictionary(int[] number)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfTTSDictionary, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfTTSDictionary, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if ((number == null) || (number.length == 0))
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfTTSDictionary, invalid parameter is specified in number.");

		}
		else
		{
			number[0] = engine.getTtsDictionaryCount();
			if (number[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Returns the result of the engine's loadInstantGrammarWords as the word count, in any phase,
	 * and -1 means failure.
	 */
	public boolean GetNumberOfWordsOfInstantGrammar(String grammarLabel, int[] numberOfWordsInDB)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetNumberOfWordsOfInstantGrammar, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetNumberOfWordsOfInstantGrammar, scenario XML isn't read.");
			return false;
		}
		boolean bool = true;
		if (numberOfWordsInDB == null || numberOfWordsInDB.length == 0)
		{
			bool = false;
			postScenarioErrorMessage("on API GetNumberOfWordsOfInstantGrammar, invalid parameter is specified in numberOfWordsInDB.");

		}
		else
		{
			numberOfWordsInDB[0] = engine.loadInstantGrammarWords(grammarLabel);
			if (numberOfWordsInDB[0] == -1) {
				bool = false;
			}
		}
		return bool;
	}
	
	/**
	 * Failure is decided by the engine's code, not by empty text. Outside phase 1 the engine isn't
	 * asked, the code keeps its initial 0, and the call returns true with an empty label and text.
	 */
	public boolean GetOutputContent(String modalityName, int locIndexInt, String[] outputLabelString, String[] outputTextString)
	{
		if ( engine == null )
		{
			postScenarioErrorMessage("on API GetOutputContent, XDias engine isn't constructed.");
			return false;
		}
		if ( !engine.isLoaded() )
		{
			postScenarioErrorMessage("on API GetOutputContent, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ( (outputLabelString == null) || (outputLabelString.length == 0) ||   
		        (outputTextString == null) || (outputTextString.length == 0) )
		{
			returnBool = false;
			postScenarioErrorMessage("on API GetOutputContent, invalid parameter is specified in contentName or contentValue.");

		}
		else
		{
			String[] name = { "" };
			String[] value = { "" };
			int[] code = new int[1];
			if ( engine.getParameterDbStatus() == 1 ) {
				engine.getOutputContentAt(modalityName, locIndexInt, name, value, code);
			}
			outputLabelString[0] = name[0];
			outputTextString[0] = value[0];
			if (code[0] != 0) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * An empty name, which is also the result outside phase 1, gives false.
	 */
	public boolean GetOutputModalityName(int locIndexInt, String[] outputModalityNameString)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetOutputModalityName, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetOutputModalityName, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((outputModalityNameString == null) || (outputModalityNameString.length == 0))
		{

			returnBool = false;
			postScenarioErrorMessage("on API GetOutputModalityName, invalid parameter is specified in modalityName.");
		}
		else
		{
			String modalityNameString = "";
			if (engine.getParameterDbStatus() == 1) {
				modalityNameString = engine.getOutputModalityAt(locIndexInt);
			}
			outputModalityNameString[0] = modalityNameString;
			if (modalityNameString.isEmpty()) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
    /**
     * Pending inputs are read in phase 1 or 2, where phase 2 is the state left when the
     * input/output step ends; in any other phase the list is emptied. Once the checks pass, the
     * call returns true even when the list is empty.
     */
    public boolean GetQuittingInputModalities(ArrayList modalityNameList)
    {
        if (engine == null) {
            postScenarioErrorMessage("on API GetQuittingInputModalities, XDias engine isn't constructed.");
            return false;
        }
        if (!engine.isLoaded()) {
            postScenarioErrorMessage("on API GetQuittingInputModalities, scenario XML isn't read.");
            return false;
        }
        if (modalityNameList == null) {
            postScenarioErrorMessage("on API GetQuittingInputModalities, invalid parameter is specified in modalityNames.");
            return false;
        } else {
            ArrayList returnWords = null;
            if ((engine.getParameterDbStatus() == 1) || (engine.getParameterDbStatus() == 2)) {
                returnWords = engine.getPendingInputs();
            } else {
                returnWords = new ArrayList();
            }
            modalityNameList.clear();
            for (Object word : returnWords) {
                modalityNameList.add((String) word);
            }
            return true;
        }
    }
	
    /**
     * Output counterpart of GetQuittingInputModalities with the same phase rule and the same true
     * return.
     */
    public boolean GetQuittingOutputModalities(ArrayList modalityNameList)
    {
        if (engine == null) {
            postScenarioErrorMessage("on API GetQuittingOutputModalities, XDias engine isn't constructed.");
            return false;
        }
        if (!engine.isLoaded()) {
            postScenarioErrorMessage("on API GetQuittingOutputModalities, scenario XML isn't read.");
            return false;
        }
        if (modalityNameList == null) {
            postScenarioErrorMessage("on API GetQuittingOutputModalities, invalid parameter is specified in modalityNames.");
            return false;
        } else {
            ArrayList returnWords = null;
            if ((engine.getParameterDbStatus() == 1) || (engine.getParameterDbStatus() == 2)) {
                returnWords = engine.getPendingOutputs();
            } else {
                returnWords = new ArrayList();
            }
            modalityNameList.clear();
            for (Object word : returnWords) {
                modalityNameList.add((String) word);
            }
            return true;
        }
    }
	
	/**
	 * The timeout is read only in phase 1. Elsewhere it is -1 and the call returns false.
	 */
	public boolean GetRecognitionTimeOutMilliSecond(int[] timeoutMilliSecond)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetRecognitionTimeOutMilliSecond, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetRecognitionTimeOutMilliSecond, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((timeoutMilliSecond == null) || (timeoutMilliSecond.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API GetRecognitionTimeOutMilliSecond, invalid parameter is specified in timeoutMilliSecond.");

		}
		else
		{
			int cnt = -1;
			if (engine.getParameterDbStatus() == 1) {
				cnt = engine.getRecognitionTimeout();
			}
			timeoutMilliSecond[0] = cnt;
			if (cnt == -1) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Read in any phase. An empty parameter name gives false, and the value is copied out even
	 * then.
	 */
	public boolean GetRegisteredApplicationParameter(int locIndexInt, String[] parameterNameString, String[] parameterValueString)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetRegisteredApplicationParameter, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetRegisteredApplicationParameter, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((parameterNameString == null) || (parameterNameString.length == 0) ||   
		        parameterValueString == null || parameterValueString.length == 0)
		{

			returnBool = false;
			postScenarioErrorMessage("on API GetRegisteredApplicationParameter, invalid parameter is specified in parameterName or parameterValue.");
		}
		else
		{
			String[] name = { "" };
			String[] value = { "" };
			engine.getApplicationParameterAt(locIndexInt, name, value);
			parameterNameString[0] = name[0];
			parameterValueString[0] = value[0];
			if (name[0].isEmpty()) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * An empty content name, which is also the result outside phase 1, gives false.
	 */
	public boolean GetRequiredInputContentName(String modalityName, int locIndexInt, String[] requiredInputString)
	{		
		if (engine == null)
		{

			postScenarioErrorMessage("on API GetRequiredInputContentName, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetRequiredInputContentName, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((requiredInputString == null) || (requiredInputString.length == 0))
		{

			returnBool = false;
			postScenarioErrorMessage("on API GetRequiredInputContentName, invalid parameter is specified in contentName.");
		}
		else
		{
			String str = "";
			if (engine.getParameterDbStatus() == 1) {
				str = engine.getInputContentName(modalityName, locIndexInt);
			}
			requiredInputString[0] = str;
			if (str.isEmpty()) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * The name goes to the engine unchecked. The engine's boolean flag decides success, and the
	 * returned value is written to the caller's array even when that flag is false.
	 */
	public boolean GetScenarioParameter(String scenarioParameterNameString, String[] scenarioParameterValueString)
	{		
		if (engine == null)
		{

			postScenarioErrorMessage("on API GetScenarioParameter, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetScenarioParameter, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((scenarioParameterValueString == null) || 
				(scenarioParameterValueString.length == 0))
		{

			returnBool = false;
			postScenarioErrorMessage("on API GetScenarioParameter, invalid parameter is specified in paramValue.");
		}
		else
		{
			boolean[] errCodeBool = new boolean[1];
			scenarioParameterValueString[0] = engine.getParameter(scenarioParameterNameString, errCodeBool);
			if (!errCodeBool[0]){
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Read in any phase. An empty DB path gives false, and the table name is copied out
	 * regardless.
	 */
	public boolean GetTTSDictionary(int index, String[] dbPathString, String[] tableNameString)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetTTSDictionary, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetTTSDictionary, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((dbPathString == null) || (dbPathString.length == 0) ||   
		        (tableNameString == null) || (tableNameString.length == 0))
		{
			returnBool = false;

			postScenarioErrorMessage("on API GetTTSDictionary, invalid parameter is specified in dbPath or tableName.");
		}
		else
		{
			String[] dbPath = { "" };
			String[] tableName = { "" };
			engine.getTtsDictionaryAt(index, dbPath, tableName);
			dbPathString[0] = dbPath[0];
			tableNameString[0] = tableName[0];
			if (dbPath[0].isEmpty()) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Read in any phase with no bounds check on index. An empty grammar type gives false.
	 */
	public boolean GetTypeAndGrammarLabelOfGrammar(int index, String[] grammarType, String[] grammarLabel)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetTypeAndGrammarLabelOfGrammar, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetTypeAndGrammarLabelOfGrammar, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((grammarType == null) || (grammarType.length == 0) ||   
		        (grammarLabel == null) || (grammarLabel.length == 0))
		{
			returnBool = false;

			postScenarioErrorMessage("on API GetTypeAndGrammarLabelOfGrammar, invalid parameter is specified in grammarType or grammarLabel.");
		}
		else
		{
			String[] type = { "" };
			String[] label = { "" };
			engine.getEntryAt(index, type, label);
			grammarType[0] = type[0];
			grammarLabel[0] = label[0];
			if (type[0].isEmpty()) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Needs no engine and no loaded scenario. It writes a fixed version string.
	 */
	public boolean GetVersion(String[] xdiasVersion)
	{
		if ((xdiasVersion == null) || (xdiasVersion.length == 0))
		{
			postScenarioErrorMessage("on API GetVersion, invalid parameter is specified in version.");

			return false;
		}
		xdiasVersion[0] = "1.2.0";
		return true;
	}
	
	/**
	 * Reports only flag 1. SetEventPostingEnabled sets flags 0 and 1 together, so after that call
	 * the two agree.
	 */
	public boolean GetWhetherPostEvent(boolean[] bool)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetWhetherPostEvent, XDias engine isn't constructed.");
			return false;
		}
		if ((bool == null) || (bool.length == 0))
		{
			postScenarioErrorMessage("on API GetWhetherPostEvent, invalid parameter is specified in enabled.");

			return false;
		}
		bool[0] = engine.getFlag(1);
		return true;
	}
	
	/**
	 * Reports the engine's verbose flag, which decides whether ExecuteDialog forwards engine
	 * messages as warnings.
	 */
	public boolean GetWhetherPostWarningEvent(boolean[] enabled)
	{
        if (engine == null) {
            postScenarioErrorMessage("on API GetWhetherPostWarningEvent, XDias engine isn't constructed.");
            return false;
        }
        if ((enabled == null) || (enabled.length == 0)) {
            postScenarioErrorMessage("on API GetWhetherPostWarningEvent, invalid parameter is specified in enabled.");
            return false;
        }
        enabled[0] = engine.isVerbose();
        return true;
	}
	
	/**
	 * Read in any phase. The engine's status lands in temp, and -1 gives false while execute and
	 * file path are still copied out.
	 */
	public boolean GetWhetherSaveVoiceToFile(int[] execute, String[] voiceFileString)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetWhetherSaveVoiceToFile, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetWhetherSaveVoiceToFile, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((execute == null) || (execute.length == 0))
		{
			returnBool = false;

			postScenarioErrorMessage("on API GetWhetherSaveVoiceToFile, invalid parameter is specified in executeSaving.");
		}
		else if ((voiceFileString == null) || (voiceFileString.length == 0))
		{
			returnBool = false;

			postScenarioErrorMessage("on API GetWhetherSaveVoiceToFile, invalid parameter is specified in filePath.");
			
		}
		else
		{
			int[] temp = { -1 };
			int[] exeSav = { -1 };
			String[] str = { "" };
			
			engine.getVoiceFileInfo(exeSav, str, temp);
			execute[0] = exeSav[0];
			voiceFileString[0] = str[0];
			if (temp[0] == -1) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Success depends on the engine's status code, not on the word, so an empty word can still
	 * return true. Outside phase 1 the code stays -1 and the call fails.
	 */
	public boolean GetWordForAutoRecognitionRestart(String[] restartWordString)
	{
		if ( engine == null )
		{
			postScenarioErrorMessage("on API GetWordForAutoRecognitionRestart, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetWordForAutoRecognitionRestart, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((restartWordString == null) || (restartWordString.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API GetWordForAutoRecognitionRestart, invalid parameter is specified in wordForAutoRestart.");

		}
		else
		{
			String str = "";
			int[] arrayOfInt = { -1 };
			if (engine.getParameterDbStatus() == 1) {
				str = engine.getAutoRestart(arrayOfInt);
			}
			restartWordString[0] = str;
			if (arrayOfInt[0] == -1) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Read in any phase. Failure is an empty label, and the application ID arrives as text and is
	 * converted here.
	 */
	public boolean GetWordOfInstantGrammar(String grammarLabel, int spaceNumberInt, String[] labelString, String[] spellingString, String[] pronunciationString, int[] applicationIDInt, String[] modelString)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API GetWordOfInstantGrammar, XDias engine isn't constructed.");
			return false;
		}
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API GetWordOfInstantGrammar, scenario XML isn't read.");
			return false;
		}
		boolean returnBool = true;
		if ((labelString == null) || (labelString.length == 0) || 
				(spellingString == null) || (spellingString.length == 0) || 
				(pronunciationString == null) || (pronunciationString.length == 0) || 
				(applicationIDInt == null) || (applicationIDInt.length == 0) || 
				(modelString == null) || (modelString.length == 0))
		{
			returnBool = false;

			postScenarioErrorMessage("on API GetWordOfInstantGrammar, invalid parameter is specified in label, spelling, pronunciation, appid, model.");
		}
		else
		{	
			// Initialize
			String[] str1 = { "" };
			String[] str2 = { "" };
			String[] str3 = { "" };
			int appid_int = 0;
			String[] appid_str = { "" };
			String[] str4 = { "" };
			engine.getInstantGrammarAt(grammarLabel, spaceNumberInt, str1, str2, str3, appid_str, str4);

			// Convert to int value
			if ( appid_str[0] != null && !appid_str[0].isEmpty() ) {
				try{ 
				    appid_int = Integer.parseInt( appid_str[0] ) ;
				}catch (NumberFormatException e) {
					appid_int = 0;
				}
			}
			
			labelString[0] = str1[0];
			spellingString[0] = str2[0];
			pronunciationString[0] = str3[0];
			applicationIDInt[0] = appid_int;
			modelString[0] = str4[0];
			if (str1[0].isEmpty()) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * On success it sets phase 0 and clears the used input list, so the next ExecuteDialog starts
	 * the start scene with a scene start message and its first process. On failure result[0] is -1
	 * and the phase is left unchanged.
	 */
	public boolean InitScenario(int[] result)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API InitScenario, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			postScenarioErrorMessage("on API InitScenario, scenario XML isn't read.");
			return false;
		}
		if ((result == null) || (result.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API InitScenario, invalid parameter is specified in result.");

		}
		else
		{
			int intCheck = engine.selectStartScene() ;
			if ( intCheck == 0 ){
				engine.setParameterDbStatus( 0 ) ;
				engine.clearUsedInputModalities() ;
				result[0] = 0 ;
			} else {
				result[0] = -1 ;
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Opens a parameter DB from the given path, with or without a loaded scenario. resultInt[0]
	 * receives the engine's code, and 0 means success.
	 */
	public boolean LoadLastDialogStatus(String filePathString, int[] resultInt)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API LoadLastDialogStatus, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if ((resultInt == null) || (resultInt.length == 0))
		{
			returnBool = false;

			postScenarioErrorMessage("on API LoadLastDialogStatus, invalid parameter is specified in result.");

		}
		else
		{
			resultInt[0] = engine.openParameterDb(filePathString);
			if (resultInt[0] != 0) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Resets the engine but leaves the object in the field, so the null checks in other methods
	 * still pass afterwards.
	 */
	public void ReleaseEngine()
	{
		if (engine != null) {
			engine.resetAll();
		}
	}
	
	/**
	 * Calls the engine's validateScenario and returns its code. Without a loaded scenario the code
	 * is -2, the call returns false, and no error message is posted.
	 */
	public boolean SaveDialogStatus(int[] errCodeInt)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API SaveDialogStatus, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		
		if ((errCodeInt == null) || (errCodeInt.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API SaveDialogStatus, invalid parameter is specified in result.");

		}
		else
		{			
			int temp = -2;
			if (engine.isLoaded()) {

				temp = engine.validateScenario();
			}
			errCodeInt[0] = temp;
			if (errCodeInt[0] != 0) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Hands the content to the engine only in phase 1, but returns true in any phase once a
	 * scenario is loaded. Label and content are passed unchecked.
	 */
	public boolean SaveInputModalityInputContent(String inputLabel, String content)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API SaveInputModalityInputContent, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;

			postScenarioErrorMessage("on API SaveInputModalityInputContent, scenario XML isn't read.");
		}
		else
		{
			if (engine.getParameterDbStatus() == 1) {
				engine.setInputResult(inputLabel, content);
			}
		}
		return returnBool;
	}
	
	/**
	 * Same phase rule as SaveInputModalityInputContent: the list is stored only in phase 1, and
	 * the call returns true in other phases.
	 */
	public boolean SaveInputModalityInputContents(String modality, ArrayList contentList)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API SaveInputModalityInputContents, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;

			postScenarioErrorMessage("on API SaveInputModalityInputContents, scenario XML isn't read.");
		}
		else if ((contentList == null))
		{
			returnBool = false;

			postScenarioErrorMessage("on API SaveInputModalityInputContents, invalid parameter is specified in arrayList_contentValue.");
		}
		else
		{
			if (engine.getParameterDbStatus() == 1) {
				engine.setInputValues(modality, contentList);
			}
		}
		return returnBool;
	}
	
	/**
	 * Each item is passed with its zero-based position, and temp takes the engine's status from
	 * each call, so the result reflects the last item. An empty list, or any phase other than 1,
	 * leaves temp at -1 and returns false.
	 */
	public boolean SaveRecogResultParts(ArrayList contentList)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API SaveRecogResultParts, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;

			postScenarioErrorMessage("on API SaveRecogResultParts, scenario XML isn't read.");
		}
		else if ((contentList == null))
		{
			returnBool = false;

			postScenarioErrorMessage("on API SaveRecogResultParts, invalid parameter is specified in recogResults.");

		}
		else
		{		
			int[] temp = { -1 };
			if (engine.getParameterDbStatus() == 1)
			{
				int cnt = 0;
				for (Object str : contentList) {
				    engine.setRecognizerResult( (String) str , cnt, temp );
				    cnt++ ;
				}
			}
			if ( temp[0] == -1 ) {
				returnBool = false ;
			}
		}
		return returnBool;
	}
	
	/**
	 * One switch controls both directions: flag 0 gates input-side messages and flag 1 output-side
	 * messages. Quit, input/output complete, scenario, error, warning and scene-start messages
	 * ignore both flags.
	 */
	public boolean SetEventPostingEnabled(boolean postEvent)
	{
		if ( engine == null )
		{
			postScenarioErrorMessage("on API SetEventPostingEnabled, XDias engine isn't constructed.");
			return false;
		}
		//Set posting status of output and input
		engine.setFlag( 1 , postEvent ) ;
		engine.setFlag( 0 , postEvent ) ;
		return true ;
	}
	
	/**
	 * Replacing the listener creates new handlers. Messages already queued on the old handlers
	 * still reach the old listener if it is still reachable.
	 */
	public void SetListener(XDiasEventListener paramXDiasEventListener)
	{
		if (paramXDiasEventListener == null )
	    {
	      throw new IllegalStateException("on XDias.SetListener, null is specified in listener.");
	    }
		    this.listener = paramXDiasEventListener;
		    this.outputSetupHandler = new OutputSetupRequestHandler(paramXDiasEventListener);
		    this.inputSetupHandler = new InputSetupRequestHandler(paramXDiasEventListener);
		    this.outputExecuteHandler = new OutputExecuteRequestHandler(paramXDiasEventListener);
		    this.inputExecuteHandler = new InputExecuteRequestHandler(paramXDiasEventListener);
		    this.outputCompleteHandler = new OutputCompleteHandler(paramXDiasEventListener);
		    this.inputCompleteHandler = new InputCompleteHandler(paramXDiasEventListener);
		    this.outputQuitHandler = new OutputQuitRequestHandler(paramXDiasEventListener);
		    this.inputOutputCompleteHandler = new InputOutputCompleteHandler(paramXDiasEventListener);
		    this.scenarioChangeHandler = new ScenarioChangeHandler(paramXDiasEventListener);
		    this.scenarioFinishHandler = new ScenarioFinishHandler(paramXDiasEventListener);
		    this.errorHandler = new ErrorHandler(paramXDiasEventListener);
		    this.warningHandler = new WarningHandler(paramXDiasEventListener);
		    this.sceneStartHandler = new SceneStartHandler(paramXDiasEventListener);
	}
	
	/**
	 * Records one input modality, named by finishInformation, as finished. finishInformation must
	 * not be null, because isEmpty is called on it.
	 */
	public boolean SetOneInputModalityFinishInformation(String finishInformation, int[] errorCode)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API SetOneInputModalityFinishInformation, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;

			postScenarioErrorMessage("on API SetOneInputModalityFinishInformation, scenario XML isn't read.");
		}
		else if ((errorCode == null) || (errorCode.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetOneInputModalityFinishInformation, invalid parameter is specified in result.");

		}
		else
		{		
			// Error codes: -2 for an empty name, -1 when not in phase 1 or when all inputs are
			// already complete, otherwise the engine's setCompletionStatus result.
			if ( finishInformation.isEmpty() ) {
				errorCode[0] = -2 ;
			} else {
				if ( engine.getParameterDbStatus() == 1 ) {
					if ( !engine.isInputComplete() ) {
						// Completion statuses used in this class are 1 when a modality's setup
						// finished, 2 for a whole direction when its execute request goes out, and
						// 3 when a modality finished. A zero result adds the modality to the used
						// list before the next messages are decided.
						errorCode[0] = engine.setCompletionStatus(0, finishInformation, 3 ) ;
						if ( errorCode[0] == 0 ) {
							engine.log( "received input modality finish information: " , finishInformation , 4 ) ;
							// Mark the input modality as finished.
							engine.addUsedInputModality( finishInformation ) ;
							eventPostingJudgementAfterOneInputFinish() ;
						}
					} else {
						errorCode[0] = -1 ;
					}
				} else {
					errorCode[0] = -1 ;
				}
			}
			if ( errorCode[0] != 0 ) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * No completeness guard is applied here, unlike the finish methods: any phase-1 report goes to
	 * the engine, and the judgement posts only once isCompletedAll(0) holds.
	 */
	public boolean SetOneInputModalitySetupFinishInformation(String finishInformation, int[] errorCode)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API SetOneInputModalitySetupFinishInformation, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetOneInputModalitySetupFinishInformation, scenario XML isn't read.");

		}
		else if ((errorCode == null) || (errorCode.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetOneInputModalitySetupFinishInformation, invalid parameter is specified in result.");
		}
		else
		{		
			if ( finishInformation.isEmpty() ) {
				errorCode[0] = -2 ;
			} else {
				if ( engine.getParameterDbStatus() == 1 ) {
					errorCode[0] = engine.setCompletionStatus(0, finishInformation, 1 ) ;
					if ( errorCode[0] == 0 ) {
						engine.log( "received input modality setup finish information: " , finishInformation , 4 ) ;
						eventPostingJudgementAfterSetup( 0 ) ;
					}
				} else {
					errorCode[0] = -1 ;
				}
			}
			if ( errorCode[0] != 0 ) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Output counterpart of the input finish method. A repeat report after every output has
	 * finished gets -1, and outputs are not added to any used list.
	 */
	public boolean SetOneOutputModalityFinishInformation(String finishInformation, int[] errorCode)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API SetOneOutputModalityFinishInformation, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetOneOutputModalityFinishInformation, scenario XML isn't read.");

		}
		else if ((errorCode == null) || (errorCode.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetOneOutputModalityFinishInformation, invalid parameter is specified in result.");

		}
		else
		{		
			if ( finishInformation.isEmpty() ) {
				errorCode[0] = -2 ;
			} else {
				if ( engine.getParameterDbStatus() == 1 ) {
					if ( !engine.isOutputComplete() ) {
						errorCode[0] = engine.setCompletionStatus(1, finishInformation, 3 ) ;
						if ( errorCode[0] == 0 ) {
							engine.log( "received output modality finish information: " , finishInformation , 4 ) ;
							eventPostingJudgementAfterOneOutputFinish() ;
						}
					} else {
						errorCode[0] = -1 ;
					}
				} else {
					errorCode[0] = -1 ;
				}
			}
			if ( errorCode[0] != 0 ) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Records status 1 for one output setup. When the last output setup arrives, the chain moves
	 * on to input setup, or to output execution if the scene has no inputs.
	 */
	public boolean SetOneOutputModalitySetupFinishInformation(String finishInformation, int[] errorCode)
	{
		if (engine == null)
		{
			postScenarioErrorMessage("on API SetOneOutputModalitySetupFinishInformation, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetOneOutputModalitySetupFinishInformation, scenario XML isn't read.");

		}
		else if ((errorCode == null) || (errorCode.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetOneOutputModalitySetupFinishInformation, invalid parameter is specified in result.");
			}
		else
		{		
			if ( finishInformation.isEmpty() ) {
				errorCode[0] = -2 ;
			} else {
				if ( engine.getParameterDbStatus() == 1 ) {
					errorCode[0] = engine.setCompletionStatus(1, finishInformation, 1 ) ;
					if ( errorCode[0] == 0 ) {
						engine.log( "received output modality setup finish information: " , finishInformation , 4 ) ;
						eventPostingJudgementAfterSetup( 1 ) ;
					}
				} else {
					errorCode[0] = -1 ;
				}
			}
			if ( errorCode[0] != 0 ) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * errCode starts at -1 and changes only if the engine writes it, which happens only in phase
	 * 1, so any other phase returns false.
	 */
	public boolean SetRecognitionResult(String labelString, String resultString, int probabilityInt, int spaceNumberInt)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API SetRecognitionResultToXDias, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetRecognitionResultToXDias, scenario XML isn't read.");

		}
		else
		{
			//Set the recognition result
			int[] errCode = { -1 };
			if ( engine.getParameterDbStatus() == 1 ) {
				engine.recordRecognition( labelString , resultString , probabilityInt , spaceNumberInt , errCode ) ;
			}
			if ( errCode[0] == -1 ) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * The pair is passed to the engine before the arguments are checked, so a null or empty name
	 * still reaches setParameterValue. The check only decides the return value.
	 */
	public boolean SetScenarioParameter(String applicationParameterNameString, String applicationParameterValueString)
	{		
		if (engine == null)
		{

			postScenarioErrorMessage("on API SetScenarioParameter, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetScenarioParameter, scenario XML isn't read.");
		
		}
		else
		{
			engine.setParameterValue(applicationParameterNameString,
			          applicationParameterValueString);

			if ((applicationParameterNameString == null) ||
			        (applicationParameterNameString.isEmpty()) || 
			        (applicationParameterValueString == null)) {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * On success the phase is reset to 0, so the next ExecuteDialog begins the chosen scene with a
	 * scene start message and its first process.
	 */
	public boolean SetScenarioScene(String sceneIDString, int[] errCodeInt)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API SetScenarioScene, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if (!engine.isLoaded())
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetScenarioScene, scenario XML isn't read.");

		}
		else if ((errCodeInt == null) || (errCodeInt.length == 0))
		{
			returnBool = false;
			postScenarioErrorMessage("on API SetScenarioScene, invalid parameter is specified in result.");
		}
		else
		{	
			errCodeInt[0] = engine.selectScene(sceneIDString);
			if (errCodeInt[0] == 0){
				engine.setParameterDbStatus( 0 ) ;
			} else {
				returnBool = false;
			}
		}
		return returnBool;
	}
	
	/**
	 * Loads a scenario file into the engine. The error text comes back through errorString[0] and
	 * is posted only on a non-zero code.
	 */
	public boolean SetUpNewScenario(String scenarioFileString, int[] errCodeInt)
	{		
		if (engine == null)
		{
			postScenarioErrorMessage("on API SetUpNewScenario, XDias engine isn't constructed.");
			return false;
		}
		boolean returnBool = true;
		if ((errCodeInt == null) || (errCodeInt.length == 0))
		{
			returnBool = false;

			postScenarioErrorMessage("on API SetUpNewScenario, invalid parameter is specified in result.");

		}
		else
		{	
			String[] errorString = { "" } ;
			// Replace the engine used for the previous scenario.
			if ( engine.isLoaded() ) {
				engine.releaseGrammarDb() ;
				engine.closeLog() ;
				engine = null ;
				engine = new XDiasEngine();
				// set log file.
				if ( !debugLogPath.isEmpty() ){
					tryConstructingDebugLogFile( debugLogPath , debugLogLevel ) ;
				}
			}
			engine.log("SetupNewScenario scenario flie: ",scenarioFileString,1);
			errCodeInt[0] = engine.loadScenario( scenarioFileString , errorString ) ;
			engine.logInt("SetupNewScenario result: ",errCodeInt[0],1);
			if ( errCodeInt[0] == 0){
				engine.logWithTime( "SetupNewScenario succeed.",1 ) ;
			} else {
				returnBool = false;
				postScenarioErrorMessage(errorString[0]);
			}
		}
		return returnBool;
	}
	
	public boolean SetWarningEventPostingEnabled( boolean postEvent)
	{
		if ( this.engine == null )
		{
			postScenarioErrorMessage("on API SetWarningEventPostingEnabled, XDias engine isn't constructed.");
			return false;
		}
		// Controls warning forwarding in ExecuteDialog. It can be set with or without a loaded
		// scenario.
		this.engine.setVerbose( postEvent ) ;
		return true;
	}
	
	/**
	 * Runs ReleaseEngine when the garbage collector finalizes this object. Finalization timing is
	 * not guaranteed, so callers that need the reset at a known point should call ReleaseEngine
	 * themselves.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			super.finalize();
		}
		finally
		{
			ReleaseEngine();
		}
	}
}
