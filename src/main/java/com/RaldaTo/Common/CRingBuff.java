/*
 * Fixed-size ring of Copyable items. totalNum counts every push ever made and picks the slot
 * modulo the size, so new items overwrite the oldest. Push, Get and GetPush go through copy(),
 * while the bulk array methods move references. Init must run before use, since the no-argument
 * constructor leaves the array unset.
 */
package com.RaldaTo.Common;

import java.util.Arrays;

public class CRingBuff<T extends Copyable> {

  protected long totalNum;
  protected int  bufferSize;
  private T[] buffer;

  public CRingBuff(int size)
 {
    	Init(size);
    }

  public CRingBuff()
  {
  }
  
  public void Init(int size) {
	  totalNum = 0;
	  bufferSize = size;
	  buffer = (T[]) new Copyable[size];
  }

  public void Clear() {
     totalNum = 0;
  }


  public T[] GetBuffer() {
      return buffer;
  }

 public int RealSize()
 {
    return (int) Math.min(bufferSize,totalNum);
 }


  public int GetBufferSize() {
      return bufferSize;
  }


  public int GetTotalNum() {
      return (int) totalNum;
  }


  public boolean isFull() {
   return totalNum >= bufferSize;
  }

  public boolean isLoopFull() {
	   // Also true when empty, since 0 modulo the size is 0.
	   return totalNum%bufferSize == 0;
  }


    public int GetFirstIdx(){
     // The oldest logical index still held.
     return isFull()?(int)(totalNum - bufferSize):0;
    }


   public T Get(long i) {

      // Any logical index is reduced modulo the size, so one older than GetFirstIdx reads the
      // newer item now in its slot.
      long index = i % bufferSize;

      return (T) buffer[(int) index].copy();
  }


  public void Push(T a) {
      buffer[(int) (totalNum % bufferSize)] = (T) a.copy();
      totalNum++;
  }


  public T GetPush() {
      // Advances totalNum without writing and hands back a copy of the slot now claimed, which
      // still holds the item pushed one full cycle earlier.
      long index=  totalNum++ % bufferSize;

      return (T) buffer[(int) index].copy();
  }



  public void PushArray(T[] src, int inputNum)
  {
    int i = (int) (totalNum % bufferSize) ;
    int d = bufferSize - i;

    // A wrapping batch is split. For example, with size 8, slot 6 and 5 items, 2 go to slots 6-7
    // and 3 to slots 0-2; inputNum must not exceed the size.
    if (i + inputNum <= bufferSize)
      {	System.arraycopy(src,0,buffer,i,inputNum);}
    else
    	{ System.arraycopy(src,0,buffer,i,d);
      	  System.arraycopy(src,d,buffer,0,inputNum - d);
        }

    totalNum += inputNum;
  }



  public int GetLastArray(T[][] src, int zLen)  {
      src[0]=null;src[1]=null;
	  if (totalNum<zLen) return(-1);

	  int p = (int)(totalNum%bufferSize)	;
	  int pi=p-zLen      ;
	  // The newest zLen items come back in one chunk, or in two when wrapped, and the return value
	  // is the first chunk's length. For example, with size 8, 10 pushed and zLen 4: slots 6-7,
	  // then 0-1, returning 2.
	  if (pi>=0) {src[0]=Arrays.copyOfRange(buffer, pi, pi + zLen);
	  	  	}
	  else {   // 0         p           buffer      zLen    -pi
			 src[0]=Arrays.copyOfRange(buffer,bufferSize+pi,bufferSize);
			 src[1]=Arrays.copyOfRange(buffer,0            ,p          );
		    zLen=-pi;
		  	}

	  return(zLen);
  }



public int GetArray(T[] buf, int zOffset, int zLen){
	  int p=zOffset+zLen     ;
	  // Only the end of the requested range is checked against what has been pushed.
	  if (p>totalNum) return(-1);

	  int pi=p%bufferSize-zLen;
	  if (pi>=0) {System.arraycopy(buffer, pi, buf,   0,    zLen);
	  	  	} else
	         {   // 0     p           buffer      zlen   -pi
			 System.arraycopy(buffer,bufferSize+pi,buf , 0, -pi);
			 System.arraycopy(buffer,0            ,buf , -pi,zLen+pi);

		  	}

	  return(0);
}



  public void ToArray(T[] buf) {

	// Before the first wrap, the whole array is copied, unfilled slots included; after that, it is
	// rotated so the oldest item comes first.
	if (GetTotalNum()<bufferSize) {System.arraycopy(buffer, 0, buf, 0,bufferSize); return;}

    int s=GetTotalNum()%bufferSize;
    System.arraycopy(buffer, s, buf,           0, bufferSize-s);
    System.arraycopy(buffer, 0, buf, bufferSize-s,	        s);
  }

  public T GetLast() {
      return GetLast(0);
  }

  public T GetLast(int start) {
	  // start 0 is the newest item and 1 the one before.
	  return Get(GetTotalNum()-1-start);
  }


} // CRingBuff
