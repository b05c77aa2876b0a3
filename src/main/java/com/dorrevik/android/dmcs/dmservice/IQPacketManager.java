/*
 * Matches IQ replies to the requests that caused them. sendPacket stores a handler under the
 * request's packet ID before the endpoint sends it, so even a quick reply finds it. processPacket
 * only receives result and error IQs once initConnection has registered this listener; it looks up
 * the handler by the reply's ID, runs it and drops it. The map is shared by senders and the
 * listener thread, so every access locks it.
 */
package com.dorrevik.android.dmcs.dmservice;

import android.util.Log;

import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class IQPacketManager implements PacketListener{

	private Endpoint mEndpoint;
	private HashMap<String, IQPacketHandler> mHandlersMap = new HashMap<String, IQPacketHandler>();

	public IQPacketManager(Endpoint endpoint){
		mEndpoint = endpoint;
	}

	private void log(String str){
		Log.d("GTalkService", "[IQPacketMgr] " +str);
	}
	 
	public void initConnection(XMPPConnection connection){
		final PacketTypeFilter iqTypeFilter = new PacketTypeFilter(IQ.class);
		final PacketFilter iqResultErrFilter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				final IQ.Type type = ((IQ)packet).getType();
				return IQ.Type.ERROR == type || IQ.Type.RESULT ==type;
			}
		};
		final AndFilter filter = new AndFilter(iqTypeFilter, iqResultErrFilter);
		connection.addPacketListener(this, filter);

	}
	
	@Override
	public void processPacket(Packet packet) {
		final IQ iq = (IQ)packet;
		final String id = iq.getPacketID();
		iq.getXmlns();
		final IQPacketHandler handler;
		// The handler runs outside the lock and is removed in finally even if it throws; replies
		// whose ID has no handler are ignored.
		synchronized(mHandlersMap){
			handler = mHandlersMap.get(id);
		}
		
		if(null != handler){
			try{
				handler.handlePacket(iq);
			}finally{
				synchronized(mHandlersMap){
					mHandlersMap.remove(id);
				}
			}
		}
	}
	
	public boolean sendPacket(IQ iq, IQPacketHandler handler){
		return sendPacket(iq, handler, false);
	}

	public boolean sendPacket(IQ iq, IQPacketHandler handler, boolean skipSendPacket){
		if(null !=handler){
			final String id = iq.getPacketID();
			synchronized(mHandlersMap){
				// A second request with the same ID replaces the earlier handler.
				mHandlersMap.put(id, handler);
			}
		}
		// With skipSendPacket the handler is only registered and false is returned.
		return (skipSendPacket ? false: mEndpoint.sendPacketOverMcsConnection(iq));
	}
}
