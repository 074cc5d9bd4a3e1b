package dispatch

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
/* left out with the library roles:
import androidx.profileinstaller.ProfileInstallReceiver
import backend.RegistryFactory
import blockdata.DataBlock
import client.RequestData
import client.UploadFactory
import codec.ParcelWriter
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.u_2
*/
import com.ixsator.htmlviewer.MainActivity
/* left out with the library roles:
import common.BitGrid
import common.BitReader
import common.CharsetEci
import common.DecodeResult
import diagnostics.ItemSelectListener
import ecblock.BlockCount
import enums.EnumOrdinals
import failures.ChecksumError
import failures.FormatError
import functions.UnaryFunction
import galois.CorrectionException
import galois.GaloisField
import inject.CachingProvider
import instance.ValueFactory
import kotlin.jvm.internal.d_2
import logging.LoggingClient
import logging.LoggingProxy
import menu.MenuBase
import menu.MenuCallback
import menu.MenuItemCallback
import menu.SubMenuBase
import navigation.ViewerRouter
import parse.MatrixParser
import popup.PopupMenuController
import qrcode.MaskPatterns
import qrcode.QrMetadata
import qrcode.SegmentDecoder
import qrcode.SegmentMode
import remote.Listener
import result.ActivityResult
import result.ActivityResultCallback
import scheduling.SchedulerFactory
import service.ResultCallbackBinder
import service.ServiceClient
import service.ServiceOwner
import service.ServiceProxy
import service.ServiceRequest
import store.SchemaFactory
import support.ClassNames
import support.DependencyBundle
import tasks.CompletionSource
import time.SchedulerConfig
import transport.ExecutorFactory
import transport.TransportComponent
import upload.DispatchFactory
import util.KindDelegate
*/
import app.viewer.FileOpenUtils
/* left out with the library roles:
import viewer.StoreFactory
*/
import app.viewer.WebViewCallbacks
/* left out with the library roles:
import viewmodel.InitializerEntry
import viewmodel.InitializerFactory
import widget.ContextBoundFactory
import widget.MenuPresenterImpl
*/
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * The kind value picks which branch runs in accept and onResult, and the type that target is cast
 * to, so each method expects the target built for its own kind.
 */
class ActionHandler(val kind: Int, var target: Any?) { /* left out: the library roles' interfaces (zxing, GMS, appcompat menu, profileinstaller, fragment, billing):
	ActivityResultCallback<Any?>, Listener, 
	MenuCallback, MenuItemCallback, 
	ItemSelectListener {
*/
	
	constructor(kind: Int, flag: Boolean)
			:this(kind,null)
	/* left out: constructors of library roles (GMS service request, zxing decoder, lifecycle initializers):
	constructor(owner: ServiceOwner, request: ServiceRequest)
			:this(5,request)
	/**
	 * Kind 9 gets a field decoder used by decodeMatrix. Every other kind gets an ordered map used
	 * by addInitializer and buildInitializers.
	 */
	constructor(kind:Int)
			:this(kind,
				if(kind==9)KindDelegate(22,GaloisField.QR_FIELD_256)
				else LinkedHashMap<Any?, Any?>())
	*/
	
	/* left out: library roles nothing of the app calls: lifecycle initializers, GMS binder calls, appcompat menu presenter, profileinstaller, FragmentManager/billing activity results, datatransport component.
	fun addInitializer(
		clazz: d_2,
		initializer: UnaryFunction,
	) {
		val map = (target 
			as LinkedHashMap<d_2, InitializerEntry>)
		// Each class may be registered once. Insertion order is kept, so buildInitializers returns
		// entries in the order they were added.
		if (map.containsKey(clazz)) {
			throw IllegalArgumentException(
				"A `initializer` with the same `clazz` " +
					"has already been added: " +
					"${ClassNames.canonicalName(clazz)}.",
			)
		}
		map[clazz] = InitializerEntry(clazz, initializer)
	}

	override fun accept(api:Any?,taskSource:Any?) {
		when(kind){
		3->{
			val t = api as LoggingClient
			val completion = taskSource as CompletionSource
			val buf = t.getService() as LoggingProxy
			val obj = target as RequestData
			val arg1 = Parcel.obtain()
			arg1.writeInterfaceToken(buf.n)
			ParcelWriter.writeTyped(arg1,obj)
			try{
				// Flag 1 makes the call one-way, so there is no reply parcel. The request parcel
				// is recycled even if the call throws.
				buf.c.transact(1,arg1,null,1)
			}
			finally{
				arg1.recycle()
			}
			// The task completes with null as soon as the one-way call returns.
			completion.setResult(null)
			return
		}
		}
		val client = api as ServiceClient
		val completion = taskSource as CompletionSource
		val call =
			ResultCallbackBinder(completion, 1)
		val buf = client.getService() as ServiceProxy
		val obj = target as ServiceRequest
		val arg1 = Parcel.obtain()
		arg1.writeInterfaceToken(buf.n)
		// The binder carries the service's answer back into the completion source, so completion
		// happens there, not here.
		arg1.writeStrongBinder(call)
		ParcelWriter.writeTyped(arg1, obj)
		arg1.writeStrongBinder(null)
		buf.W(arg1, 2)
	}	

	
	override fun onCloseMenu(
		menu: MenuBase?, 
		allMenusAreClosing: Boolean,
	) {
		// Closing a submenu closes the whole menu tree from its root.
		if(menu is SubMenuBase){
			menu.parentMenu
				.getRootMenu().close(false)
		}
		val callback =
			(target as MenuPresenterImpl).callback
		callback?.onCloseMenu(
			menu,allMenusAreClosing)
	}
	

	override fun onDiagnosticCompressed() {
		Log.d(
			"ProfileInstaller",
			"DIAGNOSTIC_PROFILE_IS_COMPRESSED")
	}
	
	override fun onResult(output:Any?) {
		when(kind){
		1->{
			val result = output as ActivityResult
			val manager = target as BlockLayout
			// Results are matched in launch order by taking the oldest pending launch. A result
			// with no pending launch, or with a fragment that is no longer found, is logged and
			// dropped.
			val launchedFragment =
				manager.launchedFragments.pollFirst() as LaunchedFragmentInfo?
			if (launchedFragment == null) {
				Log.w("FragmentManager", "No IntentSenders were started for $this")
			} else {
				val who = launchedFragment.who
				val requestCode = launchedFragment.requestCode
				val fragment: Fragment? = manager.fragmentStore.findFragmentByWho(who)
				if (fragment == null) {
					Log.w(
							"FragmentManager",
							"Intent Sender result delivered for unknown Fragment $who")
				}else {
					fragment.onActivityResult(
							requestCode, result.resultCode, result.data)
				}
			}
			return
		}
		}
		val buf = target as ProxyBillingActivityV2
		val result = output as ActivityResult
		val offerDialogResultIntent = result.data
		val offerDialogResultCode =
			u_2.e(offerDialogResultIntent
			, "ProxyBillingActivityV2")
			.a
		val buf3 = buf.P
		// The receiver gets the billing response code and extras before the activity finishes.
		if (buf3 != null) {
			buf3.send(offerDialogResultCode,
				offerDialogResultIntent?.extras)
		}
		val resultCode = result.resultCode
		// -1 is the platform's OK result code. Any other result, or a nonzero billing code, is
		// only logged, and finish still runs.
		if (resultCode != -1 || offerDialogResultCode != 0) {
			u_2.h("ProxyBillingActivityV2",
			"External offer " +
			"dialog finished with resultCode: " +
			"$resultCode " +
			"and billing's responseCode: " +
			"$offerDialogResultCode")
		} 
		buf.finish()
	}
	
	override fun onOpenSubMenu(
		subMenu: MenuBase?): Boolean {
		val buf = target as MenuPresenterImpl
		// The presenter's own top-level menu is not treated as a submenu.
		if (subMenu === buf.menu) {
			return false
		}
		val subMenu0 = subMenu as SubMenuBase
		buf.openSubMenuId = subMenu0.item.id
		val callback = buf.callback
		if (callback != null) {
			return callback
			.onOpenSubMenu(subMenu)
		} 
		return false
	}

	override fun onMenuOpened(menu: MenuBase?) {
	}
	
	override fun reportResult(
		resultCode: Int,  diagnostics: Any?,
	) {
		val resultMessage: String =
			when (resultCode) {
				1 -> "RESULT_INSTALL_SUCCESS"
				2 -> "RESULT_ALREADY_INSTALLED"
				3 -> "RESULT_UNSUPPORTED_ART_VERSION"
				4 -> "RESULT_NOT_WRITABLE"
				5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
				6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
				7 -> "RESULT_IO_EXCEPTION"
				8 -> "RESULT_PARSE_EXCEPTION"
				10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
				11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
				else -> ""
			}
		// Only codes 6, 7 and 8 are logged as errors with their throwable. Unknown codes log an
		// empty message.
		if (resultCode == 6 ||
			resultCode == 7 ||
			resultCode == 8) {
			Log.e(
				"ProfileInstaller",
				resultMessage,
				diagnostics as Throwable?)
		} else {
			Log.d("ProfileInstaller",
				resultMessage)
		}
		val arg1 =
			target as ProfileInstallReceiver
		arg1.setResultCode(resultCode)
	}
	fun buildInitializers():InitializerFactory{
		val initializers=(target as LinkedHashMap<*,InitializerEntry>).values.toTypedArray()
		return InitializerFactory(*initializers)
	}
	fun buildComponent():TransportComponent{
		val c=
			target as Context?
			?: throw IllegalStateException(Context::class.java.canonicalName +
				" must be set")
		val t=TransportComponent()
		val u=CachingProvider.wrap(ExecutorFactory.INSTANCE)
		t.executorProvider=u
		val buf=ValueFactory(c)
		t.contextFactory=buf
		val buf2=RegistryFactory(7,buf,ContextBoundFactory(buf))
		t.registryProvider=CachingProvider.wrap(buf2)
		// These factories read t.contextFactory, so it must be assigned first.
		val buf3=SchemaFactory(1,t.contextFactory)
		t.schemaFactory=buf3
		val buf4=KindDelegate(1, t.contextFactory)
		val buf5=CachingProvider.wrap(StoreFactory(3,buf3,CachingProvider.wrap(buf4)))
		t.storeProvider=buf5
		val buf6=SchedulerFactory(t.contextFactory,buf5,SchedulerConfig(),9)
		val buf7=DispatchFactory(t.executorProvider,t.registryProvider,buf6,buf5,buf5,20)
		val buf8=UploadFactory(t.contextFactory
		,t.registryProvider,buf5,buf6,t.executorProvider,buf5,buf5)
		val buf9=DependencyBundle().also{
			it.executorProvider=t.executorProvider
			it.storeProvider=buf5
			it.schedulerProvider=buf6
			it.guardProvider=buf5
		}
		val buf10=SchedulerFactory(buf7,buf8,buf9,3)
		t.runtimeProvider=CachingProvider.wrap(buf10)
		return t
	}
	*/
	fun onMenuItemSelected(menu: Any?, item: MenuItem): Boolean {
		val callbacks =
			target as WebViewCallbacks?
		if (callbacks == null) {
			return false
		}
		val fragment = callbacks.activity
		val itemId = item.itemId
		// Item 1 reloads from text or a path when one is present. Otherwise it blanks the page and
		// restores the action bar.
		if (itemId == 1) {
			if (fragment.fromFile != null && !fragment.fromFile!!.isEmpty()) {
				if (fragment.websiteUrl != null) {
					fragment.loadUrlOrSearch(fragment.websiteUrl!!)
				} else {
					fragment.loadInitialContent()
				}
			} else if (
				fragment.website != null && !fragment.website!!.isEmpty()) {
				if (fragment.websiteUrl != null) {
					fragment.loadUrlOrSearch(fragment.websiteUrl!!)
				} else {
					fragment.loadInitialContent()
				}
			} else {
				fragment.webView?.loadUrl("about:blank")
				if (fragment.activity is MainActivity) {
					val activity = fragment.activity as MainActivity
					val actionBar = activity.supportActionBar
					actionBar?.show()
				}
				fragment.showHome()
			}
			return true
		} else if (itemId == 2) {
			if (fragment.webView != null && fragment.webView!!.canGoBack()) {
				fragment.webView!!.goBack()
				return true
			}
		} else if (itemId == 3) {
			if (fragment.webView != null && fragment.webView!!.canGoForward()) {
				fragment.webView!!.goForward()
				return true
			}
		} else if (itemId == 4) {
			fragment.showPageOptions()
			return true
		} else if (itemId == 5) {
			if (fragment.webView != null && fragment.webView!!.getUrl() != null) {
				val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
				if (clipboard != null) {
					val clip = ClipData.newPlainText("URL", fragment.webView!!.getUrl())
					clipboard.setPrimaryClip(clip)

					// API 33 and later show their own clipboard confirmation, so the toast would
					// duplicate it.
					if (Build.VERSION.SDK_INT < 33) {
						Toast.makeText(fragment.requireContext(), 2132017472, Toast.LENGTH_SHORT).show()
					}
					return true
				}
			}
		} else if (itemId == 6) {
			val url = fragment.webView?.getUrl()
			val intent = if (fragment.webView != null) FileOpenUtils.buildOpenIntent(fragment.requireContext(), url) else null

			try {
				// A missing view intent is handled the same way as having no activity to open it.
				if (intent == null) {
					throw ActivityNotFoundException()
				}
				fragment.startActivity(intent)
			} catch (e: ActivityNotFoundException) {
				Toast.makeText(fragment.requireContext(), 2132017475, Toast.LENGTH_SHORT).show()
			}
		} else if (itemId == 7) {
			if (fragment.webView != null) {
				val currentUrl = fragment.webView?.getUrl()

				// Blank URLs and about: pages cannot be passed on, so the user is told instead.
				if (currentUrl == null || currentUrl.isEmpty() || currentUrl.startsWith("about:")) {
					Toast.makeText(fragment.requireContext(), 2132017688, Toast.LENGTH_SHORT).show()
				} else {
					val args = Bundle()
					args.putString("website", currentUrl)
					// If the first destination is not available from the current location, the
					// second one is used with the same arguments.
					try {
						NavHostFragment.findNavController(fragment).navigate(2131361895, args)
					} catch (e2: IllegalArgumentException) {
						NavHostFragment.findNavController(fragment).navigate(2131361800, args)
					}
				}
			}
		} else if (itemId == 8) {
			val inspector = fragment.elementInspector

			if (inspector != null) {
				// Item 8 toggles the inspector. Only activation notifies the listener.
				if (inspector.active) {
					inspector.deactivate()
					return true
				}
				inspector.active = true
				inspector.activate()
				val listener = inspector.listener
				listener?.onReady()
			}
		} else {
			return false
		}
		// Known items return true even when nothing was done, such as having no history to go back
		// to. Only unknown ids return false.
		return true
	}
	/* left out: library roles nothing of the app calls: zxing QR decoder (decode, decodeMatrix), FragmentManager.noteStateNotSaved (refresh).
	fun decode(image:BitGrid,hints:Map<*,*>?):DecodeResult{
		var ve:FormatError?=null
		var vc:ChecksumError?=null
		val buf2=MatrixParser(0)
		val dimension = image.height
		// Side lengths are 17 plus 4 per version, so valid sizes start at 21 and step by 4: 21 and
		// 25 pass, 23 fails the mod-4 check.
		if (dimension < 21 || ((dimension and 0x03) != 1)) {
			throw FormatError.getInstance()
		}
		buf2.bits=image
		try{
			return decodeMatrix(buf2,hints)
		}catch(e:FormatError){
			ve=e
		}catch(e:ChecksumError){
			vc=e
		}
		// retry with the matrix read as its mirror image
		try{
			buf2.remask()
			buf2.parsedVersion=null
			buf2.parsedFormat=null
			buf2.mirror=true
			buf2.readVersion()
			buf2.readFormatInfo()
			val bits=(buf2.bits as BitGrid)
			// Flipping both cells only when they differ swaps them, so this transposes the grid in
			// place. The loops mix width and height, so the grid must be square.
			for(y in 0..<bits.width){for(x in y+1..<bits.height){
				if(bits.get(y, x) != bits.get(x, y)){
					bits.flip(x, y)
					bits.flip(y,x)
				}
			}}
			val d2 =
				decodeMatrix(buf2,
					hints)
			d2.decoderMetadata=QrMetadata()
			return d2
		}catch(e:FormatError){
			// When the mirrored read also fails, the first read's error is thrown, with a format
			// error preferred over a checksum error.
			throw ve ?: vc!!
		}catch(e:ChecksumError){
			throw ve ?: vc!!
		}

	}
	fun decodeMatrix(parser:MatrixParser,hints:Map<*,*>?):DecodeResult{
		val version=parser.readVersion()
		val ecLevel=parser.readFormatInfo().ecLevelBits
		val formatInfo=parser.readFormatInfo()
		val versionInfo=parser.readVersion()
		val dataMask =
			EnumOrdinals.valuesOf(8)[formatInfo.maskIndex]
		val bits =
			parser.bits as 
				BitGrid
		val dimension = bits.height
		// undo the data mask
		for (i in 0..<dimension) {
			for (j in 0..<dimension) {
				if (MaskPatterns.isMasked(dataMask, i, j)) {
					bits.flip(j, i)
				}
			}
		}
		// mark the finder, alignment, timing and version areas, which carry no data
		val b=versionInfo.number*4+17
		// Side length from the version number: version 1 gives 21 and version 7 gives 45.
		val bitMatrixWithoutAlignment=BitGrid(b, b)
		bitMatrixWithoutAlignment.setRegion(0,0,9,9)
		val x45=b-8
		bitMatrixWithoutAlignment.setRegion(x45,0,8,9)
		bitMatrixWithoutAlignment.setRegion(0,x45,9,8)
		val alignmentCenters=versionInfo.alignmentCenters
		val max=alignmentCenters.size
		for (x in 0..<max) {
			val i=alignmentCenters[x]-2
			for (y in 0..<max) {
				// The three alignment positions that fall on the finder corners (top-left,
				// top-right, bottom-left) are skipped. Every other center gets a 5x5 region
				// starting 2 cells before it.
				if ((x == 0 && (y == 0 || y == max - 1)) || 
					(x == max - 1 && y == 0)){
					continue
				}
				bitMatrixWithoutAlignment.setRegion(
					alignmentCenters[y]-2,
					i,5,5)
			}
		}
		bitMatrixWithoutAlignment.setRegion(6,9,1,b-17)
		bitMatrixWithoutAlignment.setRegion(9,6,b-17,1)
		// Only versions 7 and up carry the two 6x3 version-information blocks.
		if (versionInfo.number > 6) {
			bitMatrixWithoutAlignment.setRegion(b-11,0,3,6)
			bitMatrixWithoutAlignment.setRegion(0,b-11,6,3)
		}
		val bits0=bits
		val functionPatternN = bitMatrixWithoutAlignment

		// read the codewords in two-column strips, alternating upwards and downwards
		val codewords =
			ByteArray(versionInfo.totalCodewords)
		var rowOffset = dimension-1
		val rowOffset0 = rowOffset
		var readingUp = true
		var resultOffset = 0
		var currentByte = 0
		var bitsRead = 0
		while (rowOffset > 0) {
			// Column 6 holds the vertical timing pattern, so the two-column strip shifts left by
			// one and then keeps going in pairs.
			if (rowOffset == 6) {
				rowOffset--
			}
			for (i in 0..rowOffset0) {
				val row = if (readingUp) 
					rowOffset0 - i else i
				var col = 0
				while (col < 2) {
					if (!functionPatternN.get(rowOffset - col, row)) {
						// Bits are packed most-significant first. A byte is stored once 8
						// non-function cells have been read.
						bitsRead++
						currentByte = currentByte shl 1
						if (bits0.get(rowOffset - col, row)) {
							currentByte = currentByte or 1
						}
						if (bitsRead == 8) {
							codewords[resultOffset++] =
								currentByte.toByte()
							bitsRead = 0
							currentByte = 0
						}
					}
					col++
				}
			}
			readingUp = readingUp xor true 
			rowOffset -= 2
		}
		// Every data cell must yield a whole codeword. A count that differs from the version's
		// capacity means the format or version was misread.
		if (resultOffset != versionInfo.totalCodewords) {
			throw FormatError.getInstance()
		}
		if (versionInfo.totalCodewords != 
			version.totalCodewords) {
			throw IllegalArgumentException()
		}
		
		// split the interleaved codewords into their blocks
		val ecBlocks = 
			version.ecBlocks[EnumOrdinals.ordinal(ecLevel)]
		val blockCounts = ecBlocks.counts as Array<BlockCount>
		val ecCodewords = ecBlocks.ecCodewordsPerBlock
		var h = 0
		for (section in blockCounts) {
			h += section.count
		}
		val cblocks = arrayOfNulls<DataBlock>(h)
		var numResultBytes = 0
		var cblocksOffset = 0
		for (section in blockCounts) {
			var j2 = 0
			while (j2 < section.count) {
				val numDataCodewords = section.dataCodewords
				val numBlockCodewords =
					ecCodewords + numDataCodewords
				cblocks[cblocksOffset] =
					DataBlock(numDataCodewords,
						ByteArray(numBlockCodewords))
				cblocksOffset++
				j2++
			}
		}
		// This assumes the first block is one of the shorter ones. Blocks after the last shorter
		// one hold one more data codeword. For example, with 2 blocks of 15 data and 2 of 16, plus
		// 18 EC each, the shorter total is 33 and longerBlocksStart ends at 2.
		val shorterBlocksTotalCodewords =
			cblocks[0]!!.codewords.size
		var longerBlocksStart = h - 1
		while (longerBlocksStart >= 0) {
			val p = cblocks[longerBlocksStart]!!.codewords.size
			if (p == shorterBlocksTotalCodewords) {
				break
			}
			longerBlocksStart--
		}
		longerBlocksStart++
		val longerBlocksStart0 = longerBlocksStart
		val shorterBlocksNumDataCodewords =
			shorterBlocksTotalCodewords - ecCodewords
		var rawCodewordsOffset = 0
		var iOffset = 0
		while (
			iOffset < shorterBlocksNumDataCodewords) {
			var iOffset2 = 0
			while (iOffset2 < h) {
				cblocks[iOffset2]!!.codewords[iOffset] =
					codewords[rawCodewordsOffset++]
				iOffset2++
			}
			iOffset++
		}
		// Only the longer blocks receive the extra data codeword at index
		// shorterBlocksNumDataCodewords.
		var iOffset2 = longerBlocksStart0
		while (iOffset2 < h) {
			cblocks[iOffset2]!!
				.codewords[shorterBlocksNumDataCodewords] = 
				codewords[rawCodewordsOffset++]
			iOffset2++
		}
		val blockLength = cblocks[0]!!.codewords.size
		var iOffset3 = shorterBlocksNumDataCodewords
		while (iOffset3 < blockLength) {
			var iOffset4 = 0
			while (iOffset4 < h) {
				// In longer blocks the EC codewords sit one index later, after their extra data
				// codeword.
				val i2 = if (iOffset4 < longerBlocksStart0) iOffset3 else iOffset3 + 1
				cblocks[iOffset4]!!.codewords[i2] =
					codewords[rawCodewordsOffset++]
				iOffset4++
			}
			iOffset3++
		}
		var dataBlocksCount = 0
		for (i7 in 0..<h) {
			dataBlocksCount += cblocks[i7]!!.numDataCodewords
		}
		// error-correct each block and collect its data codewords
		val resultBytes = ByteArray(
			dataBlocksCount)
		var errorsCorrected = 0
		val rsDecoder = (target as KindDelegate)
		for (x in 0..<h) {
			val block = cblocks[x]!!
			val blockBytes = block.codewords
			val numData = block.numDataCodewords
			// Bytes are widened to 0..255, because the field decoder works on unsigned symbols.
			val codewordInts = IntArray(blockBytes.size)
			for (k in blockBytes.indices) {
				codewordInts[k] = blockBytes[k].toInt() and 0xff
			}
			val corrected: Int
			try{
				// The second argument is the block's EC codeword count. A block that cannot be
				// corrected fails the whole decode as a checksum error.
				corrected = rsDecoder.decode(codewordInts, blockBytes.size - numData)
			}catch(e:CorrectionException){
				throw ChecksumError.getInstance()
			}
			// Only the data part is copied back, since corrected EC codewords are not used after
			// this.
			for (k in 0..<numData) {
				blockBytes[k] = codewordInts[k].toByte()
			}
			errorsCorrected += corrected
			for (aInt in 0..<numData) {
				resultBytes[numResultBytes++] =
					blockBytes[aInt]
			}
		}

		// parse the data segments
		val source = BitReader(resultBytes)
		val text = StringBuilder(50)
		val byteSegments = ArrayList<ByteArray>(1)
		var symbolSequence = -1
		var parityData = -1
		var hasFnc1First = false
		var hasFnc1Second = false
		var fc1InEffect = false
		var currentEci: CharsetEci? = null
		try {
			var mode: SegmentMode
			do {
				// Fewer than 4 bits left is treated as an implicit terminator rather than an
				// error.
				mode = if (source.available() >= 4) {
					when (source.readBits(4)) {
						0 -> SegmentMode.TERMINATOR
						1 -> SegmentMode.NUMERIC
						2 -> SegmentMode.ALPHANUMERIC
						3 -> SegmentMode.STRUCTURED_APPEND
						4 -> SegmentMode.BYTE
						5 -> SegmentMode.FNC1_FIRST_POSITION
						7 -> SegmentMode.ECI
						8 -> SegmentMode.KANJI
						9 -> SegmentMode.FNC1_SECOND_POSITION
						13 -> SegmentMode.HANZI
						else -> throw IllegalArgumentException()
					}
				} else {
					SegmentMode.TERMINATOR
				}
				// These ordinals must match SegmentMode's declaration order: 3 structured append,
				// 5 ECI, 7 and 8 FNC1, 9 Hanzi, 4 byte, 6 Kanji.
				when (mode.ordinal) {
					0 -> {}
					3 -> {
						if (source.available() < 16) {
							throw FormatError.getInstance()
						}
						symbolSequence = source.readBits(8)
						parityData = source.readBits(8)
					}
					5 -> {
						val firstByte = source.readBits(8)
						val eciValue: Int
						// The ECI designator is 1, 2 or 3 bytes, chosen by its leading bits 0, 10
						// or 110. For example, 0x1A gives 26, and 0x81 0x00 gives 256.
						if ((firstByte and 0x80) == 0) {
							eciValue = firstByte and 0x7f
						} else if ((firstByte and 0xc0) == 128) {
							eciValue = (firstByte and 0x3f) shl 8 or source.readBits(8)
						} else {
							if ((firstByte and 0xe0) != 192) {
								throw FormatError.getInstance()
							}
							eciValue = (firstByte and 0x1f) shl 16 or source.readBits(16)
						}
						currentEci = CharsetEci.forValue(eciValue)
						if (currentEci == null) {
							throw FormatError.getInstance()
						}
					}
					7 -> {
						fc1InEffect = true
						hasFnc1First = true
					}
					8 -> {
						hasFnc1Second = true
						fc1InEffect = true
					}
					9 -> {
						val subset = source.readBits(4)
						val countHanzi = source.readBits(mode.characterCountBits(version))
						if (subset == 1) {
							SegmentDecoder.decodeHanzi(source, text, countHanzi)
						}
					}
					else -> {
						val count = source.readBits(mode.characterCountBits(version))
						when (mode.ordinal) {
							1 -> SegmentDecoder.decodeNumeric(source, text, count)
							2 -> SegmentDecoder.decodeAlphanumeric(source, text, count, fc1InEffect)
							4 -> SegmentDecoder.decodeBytes(source, text, count, currentEci, byteSegments, hints)
							6 -> SegmentDecoder.decodeKanji(source, text, count)
							else -> throw FormatError.getInstance()
						}
					}
				}
			} while (mode != SegmentMode.TERMINATOR)
		} catch (e: IllegalArgumentException) {
			throw FormatError.getInstance()
		}
		// The modifier ranges over 1..6. ECI present adds 1, and FNC1 in first or second position
		// adds 2 or 4.
		val symbologyModifier = if (currentEci != null) {
			if (hasFnc1First) 4 else if (hasFnc1Second) 6 else 2
		} else {
			if (hasFnc1First) 3 else if (hasFnc1Second) 5 else 1
		}
		val decodedText = text.toString()
		val segments = if (byteSegments.isEmpty()) null else byteSegments
		val ecLevelName = when (ecLevel) {
			1 -> "L"
			2 -> "M"
			3 -> "Q"
			4 -> "H"
			else -> throw NullPointerException()
		}
		val decoded = DecodeResult(resultBytes, decodedText, segments, ecLevelName, symbolSequence, parityData, symbologyModifier)
		decoded.errorsCorrected = errorsCorrected
		return decoded
	}

	
	fun refresh() {
		with(target as FragmentHost){
				manager.noteStateNotSaved()
		}		
	}
	*/
	
}
