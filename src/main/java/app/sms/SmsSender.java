package app.sms;

import javax.microedition.io.Connector;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {
	
	private static MessageConnection connection = null;
	
	private static boolean sent = false;

	public static boolean sendSms(final String number,	final String text) throws Exception {

		// Reset so a skipped call never reports an earlier success.
		sent = false;

		// An empty number returns false without sending; a null number throws
		// NullPointerException.
		if (number.length() > 0) {

			try { 	      		

				// A send that threw leaves the shared connection open, so it is closed here before
				// opening another.
				if (connection != null) { 
					connection.close();
					connection = null;	           
				}
				/*
				 * Open a message connection to the destination,
				 * addressed as "sms://" followed by the number.
				 * */
				connection =(MessageConnection) 
						Connector.open("sms://" + number);

				/*
				 * The 'message' object represents the SMS.
				 * */				
				final TextMessage message =  
						(TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);

				/*
				 * Set the message.
				 * */
				message.setPayloadText(text);             

				/*
				 * Send the message.
				 * If the message can't be sent, an exception is thrown.
				 * */            
				connection.send(message);

				/*
				 * Close the connection once the message was sent.
				 * */
				connection.close();
				connection = null;		         

				sent = true;
			}/* end of try sending the message. */ 
			catch (IllegalArgumentException connectionsException) {          	      
				throw connectionsException;
			}
			catch (Exception e) {
				throw e;
			} 
		}
		return sent;
	}}
